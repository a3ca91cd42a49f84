/*
 * Shows a patient's five lifestyle answers (smoking, drinking, activity, food, occupation) in
 * EditText fields that open a list dialog when touched instead of taking typed text, and reads
 * them back as a PatientProfile.Data.Lifestyle. When the view is created, initViews publishes the
 * fragment through the static instance, sets one touch listener per field and calls setData.
 * setData fills the fields from the profile passed under "DATA" by newInstance and then disables
 * them. Each touch stores a code from 1 to 5 in nav_index, rebuilds that field's option list and
 * opens showSelectionDialog. notifySpinnerData then dismisses the dialog and writes the chosen
 * text into the field that nav_index names, while enableFields reopens the fields and
 * setLifestyleData collects their current text.
 */
package com.zalvizo.vmcare.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.adapters.MultiSelectSpinnerAdapter;
import com.zalvizo.vmcare.models.PatientProfile;

import java.util.ArrayList;
import java.util.List;

public class PatientLifestyleProfileFragment extends Fragment {
    /**
     * Static handle to the fragment whose views were most recently set up by initViews; it is null
     * before that and after that fragment is destroyed.
     */
    private static PatientLifestyleProfileFragment instance;
    /**
     * ButterKnife.bind in onCreateView sets these view fields, and they stay null until then.
     */
    EditText sp_habits;
    EditText sp_alcohal;
    EditText sp_activity;
    EditText sp_food;
    EditText sp_occup;
    RelativeLayout rl_main;
    /**
     * Each option list starts empty and is filled only by its Load method, which the touch
     * handlers and setData call before they use the list.
     */
    List<String> smokingList = new ArrayList<>();
    List<String> alochalList = new ArrayList<>();
    List<String> activityList = new ArrayList<>();
    List<String> foodList = new ArrayList<>();
    List<String> occupList = new ArrayList<>();
    /**
     * Replaced on every showSelectionDialog call, so it refers to the adapter of the latest
     * dialog.
     */
    MultiSelectSpinnerAdapter dataAdapter;
    /**
     * The dialog opened last; notifySpinnerData dismisses it, so that method needs
     * showSelectionDialog to have run first.
     */
    Dialog dialog;
    /**
     * Records which field the open dialog edits: 1 smoking, 2 drinking, 3 activity, 4 food, 5
     * occupation. It stays 0 until a field is touched, and with 0 notifySpinnerData changes no
     * field.
     */
    int nav_index = 0;
    /**
     * Create a new instance of the fragment
     */
    public PatientLifestyleProfileFragment() {
    }

    /**
     * inflating the layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_patient_lifestyle_profile, container, false);
        // Fills the view fields from the inflated layout before onViewCreated runs initViews,
        // which uses them.
        ButterKnife.bind(this, view);

        return view;
    }

    /**
     * Get the current instance of this fragment
     */
    public static PatientLifestyleProfileFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is kept across configuration changes, so onCreate and onDestroy are
        // skipped there while onCreateView and onViewCreated run again, which binds the new views
        // and sets their listeners.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handle is cleared only if no newer fragment has taken it, so destroying an old
        // fragment leaves the current one reachable.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Called after layout is created. We set listeners and initialize views here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //init views and all
        initViews();
    }

    public void LoadSmoking() {
        // Builds a new list instead of appending to the old one, so repeated calls never duplicate
        // entries; the other Load methods do the same.
        smokingList = new ArrayList<>();
        smokingList.add("I don't smoke");
        smokingList.add("I used to, but I've quit");
        smokingList.add("1-2 per day");
        smokingList.add("3-5 per day");
        smokingList.add("5-10 per day");
        smokingList.add(">10 per day");
    }

    public void LoadDrinking() {
        alochalList = new ArrayList<>();
        alochalList.add("Non Drinker");
        alochalList.add("Rare");
        alochalList.add("Social");
        alochalList.add("Regular");
        alochalList.add("Heavy");
    }

    public void LoadActivity() {
        activityList = new ArrayList<>();
        activityList.add("Sedentary (Low)");
        activityList.add("Moderately active (normal)");
        activityList.add("Active (high)");
        activityList.add("Athletic (very high)");
    }

    public void LoadFood() {
        foodList = new ArrayList<>();
        foodList.add("Vegetarian");
        foodList.add("Non Vegetarian");
        foodList.add("Eggetarian");
        foodList.add("Vegan");
    }

    public void LoadOccupation() {
        occupList = new ArrayList<>();
        occupList.add("IT Professional");
        occupList.add("Medical Professional");
        occupList.add("Banking Professional");
        occupList.add("Education");
        occupList.add("Student");
        occupList.add("Home-maker");
        occupList.add("Other");
    }

    /*
    UI stuffs
     */
    public void initViews() {
        // Set here rather than in onCreate so that it follows the fragment whose views are live.
        instance = this;

        // Each listener returns true and so consumes every event, which keeps the EditText from
        // taking focus or showing a keyboard; the dialog opens only on ACTION_UP, once per tap.
        sp_habits.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == sp_habits) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Stored before the dialog opens so that a later notifySpinnerData call
                        // writes into sp_habits.
                        nav_index = 1;
                        LoadSmoking();
                        showSelectionDialog("Smoking Habit", smokingList, nav_index);
                    }
                }
                return true;
            }
        });
        sp_alcohal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == sp_alcohal) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        nav_index = 2;
                        LoadDrinking();
                        showSelectionDialog("Drinking Habit", alochalList, nav_index);
                    }
                }
                return true;
            }
        });
        sp_activity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == sp_activity) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        nav_index = 3;
                        LoadActivity();
                        showSelectionDialog("Activity Level", activityList, nav_index);
                    }
                }
                return true;
            }
        });
        sp_food.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == sp_food) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        nav_index = 4;
                        LoadFood();
                        showSelectionDialog("Food Habit", foodList, nav_index);
                    }
                }
                return true;
            }
        });
        sp_occup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == sp_occup) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        nav_index = 5;
                        LoadOccupation();
                        showSelectionDialog("Occupation", occupList, nav_index);
                    }
                }
                return true;
            }
        });
        // setData may disable the fields, and a disabled view does not pass touches to its
        // OnTouchListener, so no dialog opens until enableFields runs.
        setData();
    }

    public void enableFields() {
        // Undoes the setEnabled(false) calls at the end of setData so that touches open the
        // dialogs again.
        sp_occup.setEnabled(true);
        sp_food.setEnabled(true);
        sp_activity.setEnabled(true);
        sp_alcohal.setEnabled(true);
        sp_habits.setEnabled(true);
    }

    /*
      data set to fields
     */
    public void setData() {
        // The arguments come from newInstance; with no "DATA" entry ppro is null, and the fields
        // keep their text and stay enabled.
        PatientProfile ppro = (PatientProfile) getArguments().getSerializable("DATA");
        if (ppro != null) {
            // A profile without data returns before the disabling below, which leaves the fields
            // editable.
            if (ppro.getData() == null) return;
            PatientProfile.Data.Lifestyle dtLifestyle = ppro.getData().getLifestyle();
            if (dtLifestyle != null) {
                // Each value is shown only if it equals one list entry exactly, because
                // List.indexOf uses equals and so case and spacing count. For example "3-5 per
                // day" is shown, while "3-5 Per Day" or a null value clears the field.
                if (dtLifestyle.getSmoking() != null) {
                    LoadSmoking();
                    if (smokingList.indexOf(dtLifestyle.getSmoking()) != -1)
                        sp_habits.setText(dtLifestyle.getSmoking());
                    else
                        sp_habits.setText("");
                } else sp_habits.setText("");
                if (dtLifestyle.getAlcohol() != null) {
                    LoadDrinking();
                    if (alochalList.indexOf(dtLifestyle.getAlcohol()) != -1)
                        sp_alcohal.setText(dtLifestyle.getAlcohol());
                    else sp_alcohal.setText("");
                } else sp_alcohal.setText("");
                if (dtLifestyle.getActivityLevel() != null) {
                    LoadActivity();
                    if (activityList.indexOf(dtLifestyle.getActivityLevel()) != -1)
                        sp_activity.setText(dtLifestyle.getActivityLevel());
                    else
                        sp_activity.setText("");
                } else sp_activity.setText("");
                if (dtLifestyle.getFootPreference() != null) {
                    LoadFood();
                    if (foodList.indexOf(dtLifestyle.getFootPreference()) != -1)
                        sp_food.setText(dtLifestyle.getFootPreference());
                    else sp_food.setText("");
                } else sp_food.setText("");
                if (dtLifestyle.getOccuption() != null) {
                    LoadOccupation();
                    if (occupList.indexOf(dtLifestyle.getOccuption()) != -1)
                        sp_occup.setText(dtLifestyle.getOccuption());
                    else sp_occup.setText("");
                } else sp_occup.setText("");
            }
            // Reached for every profile that has data, even when its lifestyle is null, so such a
            // profile always leaves the fields read-only until enableFields is called.
            sp_occup.setEnabled(false);
            sp_food.setEnabled(false);
            sp_activity.setEnabled(false);
            sp_alcohal.setEnabled(false);
            sp_habits.setEnabled(false);
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of this fragment.
     */
    public static Fragment newInstance(Bundle data) {
        Bundle args = new Bundle();
        // A null bundle still gives an empty, non-null argument bundle, so setData finds no "DATA"
        // entry and leaves the fields alone.
        if (data != null) {
            args.putAll(data);
        }
        Fragment fragment = new PatientLifestyleProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Shows a selection dialog with the given header and items
     */
    public void showSelectionDialog(String header, List<?> itemList, int navIndex) {
        // Each call creates a new Dialog and stores it in the field, so only the newest dialog can
        // be dismissed through that field.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout's own background decide how the
        // dialog looks.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.show_selection_alert, null);
        dialog.setContentView(view);
        TextView tvLogout = dialog.findViewById(R.id.tv_logout_header);
        tvLogout.setText(header);
        ListView listView = dialog.findViewById(R.id.listView);
        LinearLayout footer = dialog.findViewById(R.id.footer);
        footer.setVisibility(View.GONE);
        TextView cmdDone = dialog.findViewById(R.id.tv_confirm);
        // Done and Cancel only dismiss the dialog and write no value, so a field changes only
        // through notifySpinnerData.
        cmdDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Tapping outside or pressing back also closes the dialog without changing any field.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dataAdapter = new MultiSelectSpinnerAdapter(getActivity(), itemList);
        listView.setAdapter(dataAdapter);
        TextView cmdCancel = dialog.findViewById(R.id.tv_cancel);
        cmdCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //notifySpinnerData
    public void notifySpinnerData(String data) {
        // Closes the list dialog, then routes the chosen text by nav_index; for 0 or any value
        // outside 1 to 5, only the dismissal happens.
        dialog.dismiss();
        if (nav_index == 1)
            sp_habits.setText(data);
        else if (nav_index == 2)
            sp_alcohal.setText(data);
        else if (nav_index == 3)
            sp_activity.setText(data);
        else if (nav_index == 4)
            sp_food.setText(data);
        else if (nav_index == 5)
            sp_occup.setText(data);
    }


    //Get Data
    /*
       from UI
     */
    public PatientProfile.Data.Lifestyle setLifestyleData() {
        // Data and Lifestyle are inner classes, so each needs an outer instance; that is why ppro
        // and pData are built first, though only the Lifestyle is returned.
        PatientProfile ppro = new PatientProfile();
        PatientProfile.Data pData = ppro.new Data();
        PatientProfile.Data.Lifestyle pLifeStyle = pData.new Lifestyle();
        // Reads the text as shown, so a field that was never set or was cleared gives an empty
        // string rather than null.
        pLifeStyle.setActivityLevel(sp_activity.getText().toString());
        pLifeStyle.setAlcohol(sp_alcohal.getText().toString());
        pLifeStyle.setFootPreference(sp_food.getText().toString());
        pLifeStyle.setOccuption(sp_occup.getText().toString());
        pLifeStyle.setSmoking(sp_habits.getText().toString());
        return pLifeStyle;
    }

}
