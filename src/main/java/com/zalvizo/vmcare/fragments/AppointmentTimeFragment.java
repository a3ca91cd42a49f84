/*
 * Shows a doctor's open appointment slots in three four-column grids for morning, afternoon and
 * evening, and turns a tapped slot into a saved selection followed by navigation. onCreateView
 * binds the view fields. onViewCreated publishes the fragment in the static instance and calls
 * LoadData, which reads the cached availability from VMCareSettings and hides any section whose
 * list is null or empty. Adapters report taps through onSelect(Object, int), where the type code
 * picks the slot class. The selection is saved with the "DATE" and "ZONE" arguments before sign-in
 * or payment opens.
 */
package com.zalvizo.vmcare.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.activities.Payment_Activity;
import com.zalvizo.vmcare.activities.Sign_in_Activity;
import com.zalvizo.vmcare.adapters.AfternoonTimeAdapter;
import com.zalvizo.vmcare.adapters.EveningTimeAdapter;
import com.zalvizo.vmcare.adapters.MorningTimeAdapter;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.listeners.AppView;
import com.zalvizo.vmcare.models.DoctorAvailabiltyResponse;
import com.zalvizo.vmcare.utils.VMCareSettings;

import java.util.ArrayList;
import java.util.List;

public class AppointmentTimeFragment extends Fragment implements AppView {
    /**
     * Set in onViewCreated, so it is null until the first view is created and later points to the
     * most recent fragment whose view was created.
     */
    public static AppointmentTimeFragment instance;
    RelativeLayout rl_morning;
    RelativeLayout rl_afternoon;
    RelativeLayout rl_evening;
    RecyclerView rv_mor;
    RecyclerView rv_after;
    RecyclerView rv_eve;
    TextView tv_no_records;

    RelativeLayout rl_main;


    List<DoctorAvailabiltyResponse.Data.Avaliability.Time.Morning> morningList;
    List<DoctorAvailabiltyResponse.Data.Avaliability.Time.Evening> eveningList;
    List<DoctorAvailabiltyResponse.Data.Avaliability.Time.Afternoon> afternoonList;
    MorningTimeAdapter morningTimeAdapter;
    EveningTimeAdapter eveningTimeAdapter;
    AfternoonTimeAdapter afternoonTimeAdapter;

    public AppointmentTimeFragment() {
        // Required empty public constructor
    }

    /**
     * Copies every entry of the given bundle into fresh arguments; with a null bundle the
     * arguments are empty, and "DATE" and "ZONE" later read as null.
     */
    public static Fragment newInstance(Bundle bundle) {
        Bundle arguments = new Bundle();

        if(bundle != null) {
            arguments.putAll(bundle);
        }

        Fragment fragment = new AppointmentTimeFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layoutView = inflater.inflate(R.layout.fragment_appointment_time, container, false);
        // Fills the RelativeLayout, RecyclerView and TextView fields through
        // AppointmentTimeFragment_ViewBinding; they must be bound before LoadData touches them.
        ButterKnife.bind(this, layoutView);
        return layoutView;
    }

    /**
     * Shows the message, replaces the three lists with empty ones and hides every section. The
     * adapters are left as they were.
     */
    public void displayNorecords() {
        tv_no_records.setVisibility(View.VISIBLE);
        morningList = new ArrayList<>();
        eveningList = new ArrayList<>();
        afternoonList = new ArrayList<>();
        rl_afternoon.setVisibility(View.GONE);
        rl_evening.setVisibility(View.GONE);
        rl_morning.setVisibility(View.GONE);

    }

    public static AppointmentTimeFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object across configuration changes, so its lists and adapters
        // survive while the views are recreated and bound again.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned before LoadData so that getInstance returns this fragment once its view exists.
        instance = this;
        LoadData();
    }

    /**
     * Any null level from the response down to the time object ends in displayNorecords. Otherwise
     * each section is shown only when its list has items, and each shown section gets a new
     * 4-column grid and adapter on every call.
     */
    public void LoadData() {
        DoctorAvailabiltyResponse doctorAvailabilty = VMCareSettings.getAvailabiltyofDoctorList();
        Log.e("doctorAvailabilty", "" + doctorAvailabilty);
        if (doctorAvailabilty != null) {
            DoctorAvailabiltyResponse.Data data = doctorAvailabilty.getData();
            if (data != null) {
                DoctorAvailabiltyResponse.Data.Avaliability avaliability = data.getAvaliability();
                if (avaliability != null) {
                    DoctorAvailabiltyResponse.Data.Avaliability.Time timeList = avaliability.getTime();
                    if (timeList != null) {
                        morningList = timeList.getMorning();
                        eveningList = timeList.getEvening();
                        afternoonList = timeList.getAfternoon();
                        // Hidden as soon as the time object exists, so if all three lists are
                        // empty, neither the message nor any section is visible.
                        tv_no_records.setVisibility(View.GONE);
                        {

                            if (morningList == null) {
                                rl_morning.setVisibility(View.GONE);
                            } else if (morningList.size() == 0) {
                                rl_morning.setVisibility(View.GONE);
                            } else {
                                Log.e("in mor", "" + morningList.size());
                                rl_morning.setVisibility(View.VISIBLE);
                                // Clears any child views left from an earlier load before the new
                                // layout manager and adapter are installed.
                                rv_mor.removeAllViews();
                                GridLayoutManager gridLayoutManagerRows = new GridLayoutManager(getActivity(), 4);
                                morningTimeAdapter = new MorningTimeAdapter(getActivity(), morningList);
                                // Taps come back through onSelect(Object, int), which expects type
                                // 1 with a Morning item.
                                morningTimeAdapter.setOnRowItemSelectedListener(this);
                                rv_mor.setLayoutManager(gridLayoutManagerRows);
                                rv_mor.setAdapter(morningTimeAdapter);
                            }
                            if (eveningList == null) {
                                rl_evening.setVisibility(View.GONE);
                            } else if (eveningList.size() == 0) {
                                rl_evening.setVisibility(View.GONE);
                            } else {
                                Log.e("in even", "" + eveningList.size());
                                rl_evening.setVisibility(View.VISIBLE);
                                rv_eve.removeAllViews();
                                GridLayoutManager gridLayoutManagerRows = new GridLayoutManager(getActivity(), 4);
                                eveningTimeAdapter = new EveningTimeAdapter(getActivity(), eveningList);
                                eveningTimeAdapter.setOnRowItemSelectedListener(this);
                                rv_eve.setLayoutManager(gridLayoutManagerRows);
                                rv_eve.setAdapter(eveningTimeAdapter);
                            }
                            if (afternoonList == null) {
                                rl_afternoon.setVisibility(View.GONE);
                            } else if (afternoonList.size() == 0) {
                                rl_afternoon.setVisibility(View.GONE);
                            } else {
                                Log.e("in after", "" + afternoonList.size());
                                rl_afternoon.setVisibility(View.VISIBLE);
                                rv_after.removeAllViews();
                                GridLayoutManager gridLayoutManagerRows = new GridLayoutManager(getActivity(), 4);
                                afternoonTimeAdapter = new AfternoonTimeAdapter(getActivity(), afternoonList);
                                afternoonTimeAdapter.setOnRowItemSelectedListener(this);
                                rv_after.setLayoutManager(gridLayoutManagerRows);
                                rv_after.setAdapter(afternoonTimeAdapter);
                            }
                        }
                    } else {
                        displayNorecords();
                    }
                } else {
                    displayNorecords();
                }
            } else {
                displayNorecords();
            }
        } else {
            displayNorecords();
        }
    }

    /**
     * Empty; slot taps are handled by the two-argument onSelect.
     */
    @Override
    public void onSelect(int pos) {

    }

    @Override

    public void onError(String msg) {
        // Shows the message in a snackbar anchored to the root layout.
        SnackBarHelper.showSnackBar(rl_main, msg);
    }

    @Override
    public void onSelect(Object data, int type) {
        // Type 1 casts to Morning, 2 to Afternoon and 3 to Evening, and a mismatched item throws
        // ClassCastException. Any other type does nothing.
        if (type == 1) {
            // Saves the slot value with the date and zone before navigating, so the next screen
            // can read the selection.
            VMCareSettings.saveSelectedTimeDate(((DoctorAvailabiltyResponse.Data.Avaliability.Time.Morning) data).getValue(), getArguments().getString("DATE"), getArguments().getString("ZONE"));
            // An empty logged-in user ID sends the user to sign-in after storing navigation code
            // 1; otherwise payment opens directly.
            if (VMCareSettings.getLoggedInUserID().length() == 0) {
                Intent intent = new Intent(getActivity(), Sign_in_Activity.class);
                VMCareSettings.saveNavigation(1);
                getActivity().startActivity(intent);
            } else {
                Log.e("DATE", getArguments().getString("DATE"));
                Intent intent = new Intent(getActivity(), Payment_Activity.class);
                getActivity().startActivity(intent);
            }
        } else if (type == 2) {
            VMCareSettings.saveSelectedTimeDate(((DoctorAvailabiltyResponse.Data.Avaliability.Time.Afternoon) data).getValue(), getArguments().getString("DATE"), getArguments().getString("ZONE"));

            if (VMCareSettings.getLoggedInUserID().length() == 0) {
                Intent intent = new Intent(getActivity(), Sign_in_Activity.class);
                VMCareSettings.saveNavigation(1);
                getActivity().startActivity(intent);
            } else {
                Log.e("DATE", getArguments().getString("DATE"));
                Intent intent = new Intent(getActivity(), Payment_Activity.class);
                getActivity().startActivity(intent);
            }
        } else if (type == 3) {
            VMCareSettings.saveSelectedTimeDate(((DoctorAvailabiltyResponse.Data.Avaliability.Time.Evening) data).getValue(), getArguments().getString("DATE"), getArguments().getString("ZONE"));

            if (VMCareSettings.getLoggedInUserID().length() == 0) {
                Intent intent = new Intent(getActivity(), Sign_in_Activity.class);
                VMCareSettings.saveNavigation(1);
                getActivity().startActivity(intent);
            } else {
                Log.e("DATE", getArguments().getString("DATE"));
                Intent intent = new Intent(getActivity(), Payment_Activity.class);
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Location callbacks from AppView are not used by this screen.
     */
    @Override
    public void gpsLocation(Location location) {

    }

    @Override
    public void gpsServiceStatus(String status) {

    }
}
