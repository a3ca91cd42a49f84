/*
 * Shows a patient's medical history from an appointment record as six yes/no answers in text
 * fields. Each answer has a horizontal list of the named items, shown only when the answer is yes.
 * newInstance copies the caller's arguments into the fragment. onCreateView inflates the layout
 * and binds the fields with ButterKnife, then onViewCreated calls initViews, which registers this
 * fragment as the static instance and runs setData. setData reads the "DATA" record and handles
 * allergies, current and past medications, chronic diseases, injuries and surgeries by the same
 * rules, each through its own field, list and adapter.
 */
package com.zalvizo.vmcare.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.adapters.GridAdapter;
import com.zalvizo.vmcare.models.DoctorAppointmentHistory;

import java.util.ArrayList;
import java.util.List;

public class PatientAppointmentMedicalProfileFragment extends Fragment {
    /**
     * Each grid pairs with the answer field of the same suffix below, and with one list and one
     * adapter. setData shows a grid only when its answer is yes.
     */
    RecyclerView grid_allergies,grid_medic,grid_past_medic,grid_disease,grid_injuries,grid_surgeries;
    EditText sp_allergies,sp_medic,sp_past_medic,sp_disease,sp_injuries,sp_surgeries;
    /**
     * These lists belong to the fragment, not to its view. A retained instance keeps them across
     * view recreation, and setData clears and refills them.
     */
    List<String> allergiesgridList = new ArrayList<>();
    List<String> medicgridList = new ArrayList<>();
    List<String> pastmedicgridList = new ArrayList<>();
    List<String> diseasegridList = new ArrayList<>();
    List<String> injuriesgridList = new ArrayList<>();
    List<String> surgeriessgridList = new ArrayList<>();
    /**
     * setData rebuilds each adapter on every yes answer that has a non-null list. The adapter is
     * handed the fragment-owned list rather than the model's list.
     */
    GridAdapter allergiesgridAdpater,medicGridApdater,pasmedicGridAdapter,diseaseGridAdapter,injuriesGridAdapter,surgeriesGridAdapter;
    RelativeLayout rl_main;

    Dialog dialog;

    /**
     * Static, so it is shared by every instance of this class. initViews writes it and
     * onDestroyView clears it.
     */
    private static PatientAppointmentMedicalProfileFragment instance=null;


    /**
     * Copies the caller's entries into a new Bundle. With null arguments the fragment gets an
     * empty Bundle, so getArguments is never null here and setData finds no "DATA" and changes
     * nothing.
     */
    public static Fragment newInstance(Bundle arguments) {
        Fragment f = new PatientAppointmentMedicalProfileFragment();

        Bundle args = new Bundle();
        if(arguments!=null)
        args.putAll(arguments);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_patient_appoint_medical_profile,
                container, false);
        // The fields must be bound here, before onViewCreated runs setData, or the setText calls
        // below would hit null fields.
        ButterKnife.bind(this, v);

        return v;
    }
    /**
     * Returns the fragment whose view was created last while that view exists, or null otherwise.
     */
    public static PatientAppointmentMedicalProfileFragment getInstance(){
        return instance;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment object, its lists and its arguments survive activity recreation. Only the
        // view is rebuilt, so the bind and setData steps run again on each new view.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // The identity check keeps an older fragment, whose view is destroyed after a newer one
        // has registered, from wiping the newer registration.
        if(instance==this)
            instance=null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();


    }
    public void initViews(){
        // Registers before filling, so getInstance already returns this fragment while setData
        // runs.
        instance=this;
        setData();
    }
    public void setData(){
        // The cast throws ClassCastException if "DATA" holds another type. A missing key yields
        // null, and the check below then skips everything.
        DoctorAppointmentHistory.Data data = (DoctorAppointmentHistory.Data) getArguments().getSerializable("DATA");
        // Without the record or its medical info, all fields keep their layout text and all grids
        // keep their layout visibility.
        if(data!=null&&data.getPatientMedicalInfo()!=null) {

            DoctorAppointmentHistory.Data.PatientMedicalInfo patientMedicalInfo = data.getPatientMedicalInfo();
            if(patientMedicalInfo!=null){


                DoctorAppointmentHistory.Data.PatientMedicalInfo.Allergies allergies=patientMedicalInfo.getAllergies();
                // A null category leaves its field and grid untouched. The five sections below
                // follow the same rules as this one.
                if(allergies!=null){
                    // A null answer empties the field and hides the grid.
                    if(allergies.getIsAllergies()!=null)
                    {
                        String isalcohal=allergies.getIsAllergies();
                        sp_allergies.setText(isalcohal);
                        // Only "yes" shows the list, ignoring case and surrounding spaces. For
                        // example, " Yes " counts, while "y" or "no" hide the grid. The field
                        // still shows the raw, untrimmed answer.
                        if(isalcohal.trim().equalsIgnoreCase("yes")){
                            grid_allergies.setVisibility(View.VISIBLE);
                             List<String> list=allergies.getAllergies();
                            // With a yes answer but a null list, the grid becomes visible but gets
                            // no new adapter, so on a fresh view it stays empty.
                            if(list!=null){
                                // Clearing first keeps a second setData on the retained fragment
                                // from appending duplicates. Two calls with ["A"] leave ["A"], not
                                // ["A","A"].
                                allergiesgridList.clear();
                                for(int i=0;i<list.size();i++)
                                    allergiesgridList.add(list.get(i));

                                // Reverse layout puts item 0 at the end edge. In a left-to-right
                                // locale, ["A","B","C"] therefore reads C, B, A from left to
                                // right.
                                final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,true);
                                layoutManager.setReverseLayout(true);
                                layoutManager.setStackFromEnd(true);
                                // A new adapter and layout manager are made on every call. All six
                                // sections pass 2 as the adapter's third argument.
                                allergiesgridAdpater = new GridAdapter(getActivity(), allergiesgridList,2);
                                grid_allergies.setAdapter(allergiesgridAdpater);
                                grid_allergies.setLayoutManager(layoutManager);
                            }


                        }
                        else
                            grid_allergies.setVisibility(View.GONE);
                    }
                    else {
                      // Empty text, not the layout's text, so a null answer shows a blank field.
                      sp_allergies.setText("");
                        grid_allergies.setVisibility(View.GONE);
                    }

                }

                // Current medications use the same steps as allergies, through sp_medic,
                // grid_medic, medicgridList and medicGridApdater.
                DoctorAppointmentHistory.Data.PatientMedicalInfo.CurrentMedications currentMedications=patientMedicalInfo.getCurrentMedications();
                if(currentMedications!=null){
                    if(currentMedications.getIsCurrentMedications()!=null)
                    {
                        String isalcohal=currentMedications.getIsCurrentMedications();
                        sp_medic.setText(isalcohal);

                        if(isalcohal.trim().equalsIgnoreCase("yes")){
                            grid_medic.setVisibility(View.VISIBLE);
                            List<String> list=currentMedications.getCurrentMedications();
                            if(list!=null){
                                medicgridList.clear();
                                for(int i=0;i<list.size();i++)
                                    medicgridList.add(list.get(i));

                                final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,true);
                                layoutManager.setReverseLayout(true);
                                layoutManager.setStackFromEnd(true);
                                medicGridApdater = new GridAdapter(getActivity(), medicgridList,2);
                                grid_medic.setAdapter(medicGridApdater);
                                grid_medic.setLayoutManager(layoutManager);

                            }


                        }
                        else
                            grid_medic.setVisibility(View.GONE);
                    }
                    else {
                        sp_medic.setText("");
                        grid_medic.setVisibility(View.GONE);
                    }

                }
                // Past medications use the same steps, through sp_past_medic, grid_past_medic,
                // pastmedicgridList and pasmedicGridAdapter.
                DoctorAppointmentHistory.Data.PatientMedicalInfo.PastMedications pastMedications=patientMedicalInfo.getPastMedications();
                if(pastMedications!=null){
                    if(pastMedications.getIsPastMedications()!=null)
                    {
                        String isalcohal=pastMedications.getIsPastMedications();
                        sp_past_medic.setText(isalcohal);

                        if(isalcohal.trim().equalsIgnoreCase("yes")){
                            grid_past_medic.setVisibility(View.VISIBLE);

                            List<String> list=pastMedications.getPastMedications();
                            if(list!=null){
                                pastmedicgridList.clear();
                                for(int i=0;i<list.size();i++)
                                    pastmedicgridList.add(list.get(i));


                                final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,true);
                                layoutManager.setReverseLayout(true);
                                layoutManager.setStackFromEnd(true);
                                pasmedicGridAdapter = new GridAdapter(getActivity(), pastmedicgridList,2);
                                grid_past_medic.setAdapter(pasmedicGridAdapter);
                                grid_past_medic.setLayoutManager(layoutManager);
                            }


                        }
                        else
                            grid_past_medic.setVisibility(View.GONE);

                    }
                    else {
                        sp_past_medic.setText("");
                        grid_past_medic.setVisibility(View.GONE);
                    }

                }
                // Chronic diseases use the same steps, through sp_disease, grid_disease,
                // diseasegridList and diseaseGridAdapter.
                DoctorAppointmentHistory.Data.PatientMedicalInfo.ChronicDiseases chronicDiseases=patientMedicalInfo.getChronicDiseases();
                if(chronicDiseases!=null){
                    if(chronicDiseases.getIsChronicDiseases()!=null)
                    {
                        String isalcohal=chronicDiseases.getIsChronicDiseases();
                        sp_disease.setText(isalcohal);

                        if(isalcohal.trim().equalsIgnoreCase("yes")){
                            grid_disease.setVisibility(View.VISIBLE);
                            List<String> list=chronicDiseases.getChronicDiseases();
                            if(list!=null){
                                diseasegridList.clear();
                                for(int i=0;i<list.size();i++)
                                    diseasegridList.add(list.get(i));


                                final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,true);
                                layoutManager.setReverseLayout(true);
                                layoutManager.setStackFromEnd(true);
                                diseaseGridAdapter = new GridAdapter(getActivity(), diseasegridList,2);
                                grid_disease.setAdapter(diseaseGridAdapter);
                                grid_disease.setLayoutManager(layoutManager);

                            }


                        }
                        else
                            grid_disease.setVisibility(View.GONE);

                    }
                    else {
                        sp_disease.setText("");
                        grid_disease.setVisibility(View.GONE);
                    }


                }
                // Injuries use the same steps, through sp_injuries, grid_injuries,
                // injuriesgridList and injuriesGridAdapter.
                DoctorAppointmentHistory.Data.PatientMedicalInfo.Injuries injuries=patientMedicalInfo.getInjuries();
                if(injuries!=null){
                    if(injuries.getIsInjuries()!=null)
                    {
                        String isalcohal=injuries.getIsInjuries();
                        sp_injuries.setText(isalcohal);

                        if(isalcohal.trim().equalsIgnoreCase("yes")){
                            grid_injuries.setVisibility(View.VISIBLE);
                            List<String> list=injuries.getInjuries();
                            if(list!=null){
                                injuriesgridList.clear();
                                for(int i=0;i<list.size();i++)
                                    injuriesgridList.add(list.get(i));


                                final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,true);
                                layoutManager.setReverseLayout(true);
                                layoutManager.setStackFromEnd(true);
                                injuriesGridAdapter = new GridAdapter(getActivity(), injuriesgridList,2);
                                grid_injuries.setAdapter(injuriesGridAdapter);
                                grid_injuries.setLayoutManager(layoutManager);

                            }


                        }
                        else
                            grid_injuries.setVisibility(View.GONE);

                    }
                    else  {
                        sp_injuries.setText("");
                        grid_injuries.setVisibility(View.GONE);
                    }

                }
                // Surgeries use the same steps, through sp_surgeries, grid_surgeries,
                // surgeriessgridList and surgeriesGridAdapter.
                DoctorAppointmentHistory.Data.PatientMedicalInfo.Surgeries surgeries=patientMedicalInfo.getSurgeries();
                if(surgeries!=null){
                    if(surgeries.getIsSurgeries()!=null)
                    {
                        String isalcohal=surgeries.getIsSurgeries();
                        sp_surgeries.setText(isalcohal);

                        if(isalcohal.trim().equalsIgnoreCase("yes")){
                            grid_surgeries.setVisibility(View.VISIBLE);
                            List<String> list=surgeries.getSurgeries();
                            if(list!=null){
                                surgeriessgridList.clear();
                                for(int i=0;i<list.size();i++)
                                    surgeriessgridList.add(list.get(i));


                                final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,true);
                                layoutManager.setReverseLayout(true);
                                layoutManager.setStackFromEnd(true);
                                surgeriesGridAdapter = new GridAdapter(getActivity(), surgeriessgridList,2);
                                grid_surgeries.setAdapter(surgeriesGridAdapter);
                                grid_surgeries.setLayoutManager(layoutManager);

                            }


                        }
                        else
                            grid_surgeries.setVisibility(View.GONE);

                    }
                    else {
                        sp_surgeries.setText("");
                        grid_surgeries.setVisibility(View.GONE);
                    }
                }
            }
            }
    }


}
