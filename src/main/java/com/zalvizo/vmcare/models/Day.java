/*
 * Plain in-memory model with no Gson annotations. A weekday carries a label, a value, a selected
 * flag and three lists of slots, and each slot again holds a label, a value and a selected flag.
 * The slot lists stay null until set. The three slot classes are separate types of identical
 * shape, so code that handles all three must repeat itself or copy between them. They are
 * non-static inner classes, so each slot is created through a Day (day.new Morning()) and keeps a
 * reference to that Day.
 */
package com.zalvizo.vmcare.models;

import java.util.List;

/**
 * A weekday of the practice editor with its selectable half-hour slots (local only).
 */
public class Day {
    private String label;
    private String value;
    /**
     * selected starts false. Nothing here keeps it in step with the slots' own selected flags, so
     * a day and its slots are marked separately.
     */
    private boolean selected;
    /**
     * Each list is stored as passed, without a copy, so changes made through the getter or through
     * the caller's own reference show up in this Day.
     */
    private List<Morning> mornings;
    private List<Afternoon> afternoons;
    private List<Evening> evenings;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<Morning> getMornings() {
        return mornings;
    }

    public void setMornings(List<Morning> mornings) {
        this.mornings = mornings;
    }

    public List<Afternoon> getAfternoons() {
        return afternoons;
    }

    public void setAfternoons(List<Afternoon> afternoons) {
        this.afternoons = afternoons;
    }

    public List<Evening> getEvenings() {
        return evenings;
    }

    public void setEvenings(List<Evening> evenings) {
        this.evenings = evenings;
    }

    /**
     * Morning, Afternoon and Evening hold the same three fields, so a change to the slot shape has
     * to be made in all three classes.
     */
    public class Morning {
        private String label;
        private String value;
        private boolean selected;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public class Afternoon {
        private String label;
        private String value;
        private boolean selected;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public class Evening {
        private String label;
        private String value;
        private boolean selected;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
