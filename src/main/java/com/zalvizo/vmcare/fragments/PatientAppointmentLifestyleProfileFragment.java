/*
 * Shows a patient's lifestyle answers from an appointment record in five text fields. newInstance
 * copies the caller's arguments into the fragment. onCreateView inflates the layout and
 * ButterKnife binds the fields. onViewCreated then calls initViews, which stores this fragment in
 * the static instance and runs setData to read the "DATA" record from the arguments. The fragment
 * is retained, so the same object and arguments serve each recreated view.
 */
package com.zalvizo.vmcare.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.models.DoctorAppointmentHistory;

public class PatientAppointmentLifestyleProfileFragment extends Fragment {
    EditText sp_habits,sp_alcohal,sp_activity,sp_food,sp_occup;
    Dialog dialog;
    RelativeLayout rl_main;
    /**
     * Static, so one value is shared by every instance of this class. initViews sets it, and it
     * stays null until some view has been created.
     */
    private static PatientAppointmentLifestyleProfileFragment instance=null;


       /**
        * With null arguments the fragment still gets an empty Bundle, so getArguments is non-null
        * and setData simply finds no "DATA".
        */
       public static Fragment newInstance(Bundle arguments) {
        Fragment f = new PatientAppointmentLifestyleProfileFragment();

        Bundle args = new Bundle();
        if(arguments!=null)
            args.putAll(arguments);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_patient_lifestyle_profile,
                container, false);
        // Binding here, before onViewCreated runs, is what lets setData write to the fields.
        ButterKnife.bind(this, v);

        return v;
    }
    public static PatientAppointmentLifestyleProfileFragment getInstance(){
        return instance;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment object and its arguments survive activity recreation. Only the view is
        // rebuilt, so the bind and setData steps run again for each new view.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();


    }
    public void initViews(){
        instance=this;
        setData();

    }
    public void setData(){
        // The cast throws ClassCastException if "DATA" holds another type. A missing key gives
        // null, which leaves every field with the text the layout gave it.
        DoctorAppointmentHistory.Data data = (DoctorAppointmentHistory.Data) getArguments().getSerializable("DATA");
        if(data!=null&&data.getPatientlifestyleInfo()!=null){

            DoctorAppointmentHistory.Data.PatientlifestyleInfo patientlifestyleInfo=data.getPatientlifestyleInfo();
            if(patientlifestyleInfo!=null){
                // Each answer is shown as given, or as empty text when it is null. sp_habits takes
                // getSmoking and sp_food takes getFootPreference.
                if(patientlifestyleInfo.getSmoking()!=null)
                {
                    String isalcohal=patientlifestyleInfo.getSmoking();
                    sp_habits.setText(isalcohal);
                }
                else
                    sp_habits.setText("");
                if(patientlifestyleInfo.getAlcohol()!=null)
                {
                    String isalcohal=patientlifestyleInfo.getAlcohol();
                    sp_alcohal.setText(isalcohal);
                }
                else
                    sp_alcohal.setText("");
                if(patientlifestyleInfo.getActivityLevel()!=null)
                {
                    String isalcohal=patientlifestyleInfo.getActivityLevel();
                    sp_activity.setText(isalcohal);
                }
                else
                    sp_activity.setText("");
                if(patientlifestyleInfo.getFootPreference()!=null)
                {
                    String isalcohal=patientlifestyleInfo.getFootPreference();
                    sp_food.setText(isalcohal);
                }
                else
                    sp_food.setText("");
                if(patientlifestyleInfo.getOccuption()!=null)
                {
                    String isalcohal=patientlifestyleInfo.getOccuption();
                    sp_occup.setText(isalcohal);
                }
                else
                    sp_occup.setText("");

            }
        }
    }

}
