/*
 * Builds adapters directly with a bare FrameLayout parent on the Robolectric application, creates
 * and binds view holders by hand, and checks the bound views. It covers chip taps in editing and
 * read-only modes, a consultation type row's text and checkbox, and the status and location of
 * history rows. Models are filled through setters or parsed with Gson from short JSON written with
 * unquoted names and single quotes, which Gson's lenient parsing accepts. Only the chip test
 * places its view in an activity window.
 */
package com.zalvizo.vmcare.adapters;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.zalvizo.vmcare.models.ConsultationTypesData;
import com.zalvizo.vmcare.models.DoctorAppointmentHistory;
import com.zalvizo.vmcare.models.PatientAppointmentHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChipAndConsultationAdapterTest {

    /**
     * Supplies the context and layout parameters for inflating holders. JUnit builds a new
     * instance for each test, so each test gets its own parent.
     */
    private final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

    private static void tap(View v) {
        // Down and up share the uptime clock, with up 10 ms later at point 1,1 inside the view, so
        // the pair is a short tap and not a long press.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // A view posts its click to the main looper on touch release, so idling delivers the click
        // before the caller checks the list.
        ShadowLooper.idleMainLooper();
    }

    private List<String> tapFirstChip(int mode) {
        // A mutable copy, because a tap may remove from it; the list from Arrays.asList alone
        // would throw on remove.
        List<String> items = new ArrayList<>(Arrays.asList("Dust", "Pollen"));
        GridAdapter adapter = new GridAdapter(parent.getContext(), items, mode);
        // Holder for position 0, so the chip tapped is Dust.
        GridAdapter.RecyclerViewHolders holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        // attached to a window, so that the tap's click is delivered
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(holder.itemView);
        tap(holder.ll_skills);
        // Returns the same list the adapter was given, so the caller can see whether the tap
        // removed Dust.
        return items;
    }

    @Test
    public void aTappedChipIsRemovedWhileEditingAndKeptWhenReadOnly() {
        // Mode 1 drops the tapped chip, and mode 3 keeps both chips.
        assertEquals(Arrays.asList("Pollen"), tapFirstChip(1));
        assertEquals(Arrays.asList("Dust", "Pollen"), tapFirstChip(3));
    }

    @Test
    public void aConsultationTypeShowsItsFeeOrItsNotesAndItsBoxFollowsTheMode() {
        ConsultationTypesData data = new ConsultationTypesData();
        // ConsultationTypes is an inner class, so each instance is created through an outer data
        // object.
        ConsultationTypesData.ConsultationTypes video = data.new ConsultationTypes();
        video.setConsType("Video");
        video.setFees("25");
        video.setCurrencysymbol("$");
        ConsultationTypesData.ConsultationTypes visit = data.new ConsultationTypes();
        visit.setConsType("Visit");
        // The fee is zero padded with spaces, and this row shows its notes instead of a fee, as
        // the second check confirms.
        visit.setFees(" 0 ");
        visit.setNots("pay at the clinic");
        List<ConsultationTypesData.ConsultationTypes> types = Arrays.asList(video, visit);

        DoctorConsultationTypeAdapter editable = new DoctorConsultationTypeAdapter(parent.getContext(), types, 1);
        DoctorConsultationTypeAdapter.RecyclerViewHolders first = editable.onCreateViewHolder(parent, 0);
        editable.onBindViewHolder(first, 0);
        assertEquals("Video", first.tv_i_agree.getText().toString());
        // The symbol and the amount appear in parentheses after a leading space: "$" and "25" give
        // " ($25)".
        assertEquals(" ($25)", first.tv_notes.getText().toString());
        assertTrue(first.chk_terms.isEnabled());
        // Checking the box writes into the model object itself, so the caller's list sees the
        // selection.
        first.chk_terms.setChecked(true);
        assertTrue(video.isIs_Selected());

        DoctorConsultationTypeAdapter readOnly = new DoctorConsultationTypeAdapter(parent.getContext(), types, 0);
        // Position 1 is the Visit type, and mode 0 turns its checkbox off.
        DoctorConsultationTypeAdapter.RecyclerViewHolders second = readOnly.onCreateViewHolder(parent, 1);
        readOnly.onBindViewHolder(second, 1);
        assertEquals(" (pay at the clinic)", second.tv_notes.getText().toString());
        assertFalse(second.chk_terms.isEnabled());
    }

    @Test
    public void historyRowsHideAMissingStatusAndShowACityOnceARowHasOne() {
        Gson gson = new Gson();
        // The JSON has no status key, so the status view is hidden instead of being left empty.
        PatientAppointmentHistory.Data noStatus = gson.fromJson("{doctorName:{firstname:'Asha'},fee:{consultencyId:'Video'},"
                + "appointmentDate:'2026-01-05T10:00:00.000Z'}", PatientAppointmentHistory.Data.class);
        PatientAppointmentHistoryAdapter patients = new PatientAppointmentHistoryAdapter(parent.getContext(), Arrays.asList(noStatus));
        PatientAppointmentHistoryAdapter.RecyclerViewHolders row = patients.onCreateViewHolder(parent, 0);
        patients.onBindViewHolder(row, 0);
        assertEquals(View.GONE, row.tv_status.getVisibility());

        // %s fills the address object: it is empty for the first row and holds a city for the
        // second.
        String doctorRow = "{patientName:{firstname:'Mira'},fee:{consultencyId:'Video'},status:'open',"
                + "appointmentDate:'2026-01-05T10:00:00.000Z',patientPersonalInfo:{address:{%s}}}";
        List<DoctorAppointmentHistory.Data> rows = Arrays.asList(
                gson.fromJson(String.format(doctorRow, ""), DoctorAppointmentHistory.Data.class),
                gson.fromJson(String.format(doctorRow, "city:'Pune'"), DoctorAppointmentHistory.Data.class));
        DoctorAppointmentHistoryAdapter doctors = new DoctorAppointmentHistoryAdapter(parent.getContext(), rows);
        DoctorAppointmentHistoryAdapter.RecyclerViewHolders holder = doctors.onCreateViewHolder(parent, 0);
        // The same holder is bound twice, first to the row without a city and then to the row with
        // one, so the asserted state is whatever the second bind leaves.
        doctors.onBindViewHolder(holder, 0);
        doctors.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.tv_location.getVisibility());
        assertEquals("Pune", holder.tv_location.getText().toString());
    }
}
