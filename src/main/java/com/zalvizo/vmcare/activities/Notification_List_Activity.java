/*
 * Shows the logged-in user's notifications in a list. On open it requests them from the server and
 * caches the reply in VMCareSettings, and LoadData then rebuilds the list from that cache. Every
 * request goes through ApiService, and its reply comes back to onSuccess or onFailure. The shared
 * field hit_index records which request was sent last, and those callbacks pick their branch by
 * that number. After loading, unread ids are sent to be marked read, a row tap removes that one
 * notification, and the Clear all menu item removes every one. A footer bar opens the appointment
 * history, dashboard, document upload or patient profile screens.
 */
package com.zalvizo.vmcare.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvizo.vmcare.CustomTypefaceSpan;
import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.VMApplication;
import com.zalvizo.vmcare.VMBaseActivity;
import com.zalvizo.vmcare.adapters.NotificationListAdapter;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.listeners.AppView;
import com.zalvizo.vmcare.listeners.BusinessListener;
import com.zalvizo.vmcare.models.ClearAllNotificationResponse;
import com.zalvizo.vmcare.models.ClearallNotifications;
import com.zalvizo.vmcare.models.NotificationResponse;
import com.zalvizo.vmcare.models.PatientProfile;
import com.zalvizo.vmcare.network.ApiService;
import com.zalvizo.vmcare.utils.VMCareSettings;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Passed to ApiService as both its AppView and its BusinessListener, and set as the row listener
 * of NotificationListAdapter. gpsLocation, gpsServiceStatus, onError and onSelect(int) have empty
 * bodies here.
 */
public class Notification_List_Activity extends VMBaseActivity implements AppView, BusinessListener {


    /**
     * Created in initViews with this activity as both callback targets. Every call method below
     * uses it, so initViews must run before any request is sent.
     */
    ApiService apiService;

    @BindView(R.id.tv_no_records)
    TextView tv_no_records;

    @BindView(R.id.rv_spec)
    RecyclerView rv_spec;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rl_main)
    RelativeLayout rl_main;

    @BindView(R.id.footer)
    View footer;


    //------Footer Layout start-----
    @BindView(R.id.ll_footer_calendar)
    LinearLayout ll_footer_calendar;


    /**
     * The Clear all item, looked up again each time the menu is built. The reply handlers hide it
     * when the list becomes empty.
     */
    private MenuItem menufilter;
    /**
     * The notifications now shown. LoadData replaces it from the cache, and the read and clear-one
     * replies change it in place before saving it back as the cache.
     */
    List<NotificationResponse.Data> doctorList;
    /**
     * The request sent last: 1 profile, 2 clear all, 3 mark read, 4 clear one, 5 fetch list.
     * onSuccess, its null-response branch and onFailure all switch on it, so each call method sets
     * it just before calling ApiService.
     */
    int hit_index = 0;
    NotificationListAdapter docListAdapter;
    Marker[] marker;
    /**
     * Adapter position of the row tapped last; the clear-one reply removes the list entry at this
     * index.
     */
    int menuIndex = 0;
    private Menu mainMenu;

    NotificationResponse.Data data;

    @BindView(R.id.ll_footer_profile)
    LinearLayout ll_footer_profile;

    @BindView(R.id.ll_footer_home)
    LinearLayout ll_footer_home;

    @BindView(R.id.ll_footer_emr)
    LinearLayout ll_footer_emr;


    @BindView(R.id.ll_footer_help)
    LinearLayout ll_footer_help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        // Binding must come before initViews, which sets listeners on the bound footer views and
        // reads the bound list views.
        ButterKnife.bind(this);
        initViews();


    }


    @Override
    public void gpsLocation(Location location) {

    }

    @Override
    public void gpsServiceStatus(String gpsServiceStatus) {

    }

    @Override
    public void onError(String errorMsg) {

    }

    @Override
    public void onSelect(int index) {
    }

    public void initViews() {

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();

        // Loads the bold font named by the string resource from assets/fonts. It then spans that
        // font over the whole title text, so the action bar title is drawn in that typeface.
        String fontPlain = getResources().getString(R.string.bold_text_typeface);
        Typeface tfplain = Typeface.createFromAsset(getAssets(), "fonts/" + fontPlain);
        SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.notify));
        CustomTypefaceSpan typefaceSpanPlain = new CustomTypefaceSpan("", tfplain);
        SS.setSpan(typefaceSpanPlain, 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        actionBar.setTitle(SS);


        // Must exist before the fetch at the end of this method and before any footer tap reaches
        // callPatientProfile.
        apiService = new ApiService(this, this);

        actionBar.setDisplayHomeAsUpEnabled(true);

        //-------footer-------
        footer.setVisibility(View.VISIBLE);
        ll_footer_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Doctors go to the doctor appointment history. Every other user type, including a
                // null type, goes to the patient one. This screen finishes either way.
                if (VMCareSettings.getLoggedInUserType() != null
                        && VMCareSettings.getLoggedInUserType().trim().equalsIgnoreCase(Common.UserTypes.USER_DOCTOR)) {
                    Intent intent = new Intent(Notification_List_Activity.this, Doctor_Appointment_History_Activity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(Notification_List_Activity.this, Patient_Appointment_History_Activity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });


        ll_footer_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Notification_List_Activity.this, DashboardActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so the
                // dashboard becomes its only screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }
        });

        ll_footer_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When there is no network, only a snackbar is shown and no request is made.
                if (Common.isNetworkAvailable(Notification_List_Activity.this)) {
                    callPatientProfile(VMCareSettings.getLoggedInUserID(), VMCareSettings.getJWTToken(), VMCareSettings.getLoggedInUserType());

                } else {
                    SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));

                }

            }
        });


        ll_footer_emr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(Notification_List_Activity.this, EMR_Docs_Upload_Activity.class);
                startActivity(intent);
                finish();
            }
        });

        ll_footer_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        //-------footer-ends---------


        //--- load the user's notifications when the screen opens

        callUserNotifications(VMCareSettings.getLoggedInUserID(), VMCareSettings.getJWTToken());


    }

    /**
     * Only the patient user type sends a request (and shows the progress dialog). Its response
     * opens the profile screen in the hit_index 1 branch.
     */
    public void callPatientProfile(String docId, String authToken, String userType) {

        // Any other user type returns with no request and no dialog, so for a doctor the profile
        // footer does nothing. Surrounding spaces and letter case in the stored type are ignored.
        if(userType.trim().equalsIgnoreCase(Common.UserTypes.USER_PATIENT)) {
            Common.showProgressDialog(this);
            hit_index = 1;
            apiService.callPatientProfile(docId, authToken);
        }
    }

    public void callClearAllNotification(ClearallNotifications requestObject, String authToken) {

        // The progress dialog stays up until a branch of onSuccess or onFailure dismisses it.
        Common.showProgressDialog(this);
        hit_index = 2;
        apiService.callClearAllNotifications(requestObject, authToken);
    }

    public void callUserNotifications(String UserID, String authToken) {

        Common.showProgressDialog(this);
        hit_index = 5;
        apiService.callUserNotifications(UserID, authToken);
    }

    public void callreadNotification(ClearallNotifications requestObject, String authToken) {

        // No progress dialog is shown here. LoadData calls this while the dialog from the fetch is
        // still up, and the hit_index 3 reply dismisses that dialog.
        hit_index = 3;
        apiService.callreadNotifications(requestObject, authToken);
    }

    public void callclearsingleNotification(String notid, String authToken) {

        Common.showProgressDialog(this);
        hit_index = 4;
        // A 200 reply to this request removes the tapped row from the list; it does not just mark
        // it read.
        apiService.callreadsingleNotifications(notid, authToken);
    }


    /**
     * Rebuilds the screen from the cached NotificationResponse. With one or more entries it sets
     * up the adapter and collects the unread ids. With a null cache, null data or an empty list it
     * shows "No records found". Each path either dismisses the progress dialog or passes it on to
     * the mark-read request.
     */
    public void LoadData() {

        // When the cache is null this empty list stays, so onCreateOptionsMenu hides Clear all.
        doctorList = new ArrayList<>();
        NotificationResponse notify = VMCareSettings.getUserNotifications();
        if (notify != null) {

            doctorList = notify.getData();
            if (doctorList != null && doctorList.size() > 0) {
                docListAdapter = new NotificationListAdapter(this, doctorList);
                docListAdapter.setOnRowItemSelectedListener(this);
                rv_spec.setAdapter(docListAdapter);
                rv_spec.setHasFixedSize(true);
                rv_spec.setLayoutManager(new LinearLayoutManager(this));
                tv_no_records.setVisibility(View.GONE);
                rv_spec.setVisibility(View.VISIBLE);
                // The menu was made before the list came: make it again so Clear all shows.
                invalidateOptionsMenu();
                // Collects the ids of entries whose read flag is false. For example, 5 entries
                // with 2 unread send a mark-read request for just those 2 ids.
                List<String> unreadarray = new ArrayList<>();
                for(int i = 0; i < doctorList.size(); i++) {
                    NotificationResponse.Data data = doctorList.get(i);
                    if(!data.getRead()) {
                    unreadarray.add(data.get_id());

                    }
                }

                Log.e("unread", unreadarray.size()+"");

                if(!unreadarray.isEmpty()){
                ClearallNotifications ClearallNotifications = new ClearallNotifications();
                ClearallNotifications.setIdentity(unreadarray);
                callreadNotification(ClearallNotifications, VMCareSettings.getJWTToken());
                }
                else{
                    // There is nothing to mark read, so the progress dialog from the fetch ends
                    // here.
                    Common.dismissDialog();
                }




            } else {

                tv_no_records.setVisibility(View.VISIBLE);
                tv_no_records.setText("No records found");
                rv_spec.setVisibility(View.GONE);
                Common.dismissDialog();
            }
        } else {

            tv_no_records.setVisibility(View.VISIBLE);
            tv_no_records.setText("No records found");
            rv_spec.setVisibility(View.GONE);
            Common.dismissDialog();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }else if (item.getItemId() == R.id.action_clear_all && !doctorList.isEmpty()) {
            List<String> clearAllNotificationsarray = new ArrayList<>();
            for(int i = 0; i < doctorList.size(); i++) {
                clearAllNotificationsarray.add(doctorList.get(i).get_id());
            }
            ClearallNotifications ClearallNotifications = new ClearallNotifications();
            ClearallNotifications.setIdentity(clearAllNotificationsarray);

            callClearAllNotification(ClearallNotifications, VMCareSettings.getJWTToken());
        }

        // The super result is returned for every item, including home and clear all.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }

    @Override
    public void onSelect(Object data, int position) {


        // Stores the tapped entry and its position. menuIndex must be set before the request,
        // because the hit_index 4 reply uses it to choose the row to remove.
        this.data = (NotificationResponse.Data) data;
        menuIndex = position;
        if (Common.isNetworkAvailable(this)) {
            callclearsingleNotification(((NotificationResponse.Data) data).get_id(), VMCareSettings.getJWTToken());

        } else {

            SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the clear-all menu; hide it when there are no notifications.
        getMenuInflater().inflate(R.menu.menu_clear_all, menu);
        mainMenu = menu;
        // Kept in a field so the reply handlers can hide it later without rebuilding the menu.
        menufilter = menu.findItem(R.id.action_clear_all);
        if (doctorList == null || doctorList.isEmpty()) {
            menufilter.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onSuccess(Response response) {

        // A null response skips all of this and goes to the else branch at the end, which shows an
        // error for the request kind.
        if (response != null) {
            if (hit_index == 1) {
                Common.dismissDialog();
                PatientProfile patienProfile = (PatientProfile) response.body();
                // On status 603 the alert reads "logged out" and cannot be cancelled. Its OK
                // button blanks the stored login details, opens sign-in as the only screen of a
                // new task, and disconnects the shared socket. The clear and read branches below
                // repeat the same handling.
                if (patienProfile.getStatusCode() == 603) {
                    new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle)
                            .setTitle("Alert..!")
                            .setMessage("Oops you have logged out..!")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    VMCareSettings.saveLoginDetails("", "", "", "", "",
                                            "", "", 0, "", "");
                                    Intent intent = new Intent(Notification_List_Activity.this, Sign_in_Activity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    VMApplication.mSocket.disconnect();
                                }
                            })
                            .show();
                } else {

                    // Any other status passes the profile object, serialized under the DATA key,
                    // to the profile screen, and this screen closes.
                    Intent intent = new Intent(this, Patient_Profile_Activity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("DATA", patienProfile);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                    finish();

                }


            } else if (hit_index == 2) {
                Common.dismissDialog();
                ClearAllNotificationResponse patienProfile = (ClearAllNotificationResponse) response.body();
                if (patienProfile.getStatusCode() == 603) {
                    new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle)
                            .setTitle("Alert..!")
                            .setMessage("Oops you have logged out..!")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    VMCareSettings.saveLoginDetails("", "", "", "", "",
                                            "", "", 0, "", "");
                                    Intent intent = new Intent(Notification_List_Activity.this, Sign_in_Activity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    VMApplication.mSocket.disconnect();
                                }
                            })
                            .show();
                } else if (patienProfile.getStatusCode() == 200) {

                    //---when all notifications are cleared, hide the menu item and reload the records
                    menufilter.setVisible(false);

                    // Clearing the cache sends LoadData down its null path. That shows "No records
                    // found" and leaves doctorList empty.
                    VMCareSettings.saveUserNotifications(null);
                    LoadData();


                } else {

                    SnackBarHelper.showSnackBar(rl_main, patienProfile.getMessage());

                }


            } else if (hit_index == 3) {
                Common.dismissDialog();
                ClearAllNotificationResponse readnotification = (ClearAllNotificationResponse) response.body();
                if (readnotification.getStatusCode() == 603) {
                    new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle)
                            .setTitle("Alert..!")
                            .setMessage("Oops you have logged out..!")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    VMCareSettings.saveLoginDetails("", "", "", "", "",
                                            "", "", 0, "", "");
                                    Intent intent = new Intent(Notification_List_Activity.this, Sign_in_Activity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    VMApplication.mSocket.disconnect();
                                }
                            })
                            .show();
                } else if (readnotification.getStatusCode() == 200) {

                      // Marks every shown entry read locally, not only the ids that were sent. It
                      // then saves the list as the new cache, so a later LoadData from the cache
                      // finds no unread entries and sends no request.
                      NotificationResponse nr = new NotificationResponse();
                      for(int i = 0; i < doctorList.size(); i++) {
                          NotificationResponse.Data data = doctorList.get(i);
                          data.setRead(true);
                          doctorList.set(i, data);
                      }
                      nr.setData(doctorList);
                    VMCareSettings.saveUserNotifications(nr);
                    docListAdapter.notifyDataSetChanged();








                } else {

                    SnackBarHelper.showSnackBar(rl_main, readnotification.getMessage());

                }


            } else if (hit_index == 4) {
                Common.dismissDialog();
                ClearAllNotificationResponse readnotification = (ClearAllNotificationResponse) response.body();
                if (readnotification.getStatusCode() == 603) {
                    new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle)
                            .setTitle("Alert..!")
                            .setMessage("Oops you have logged out..!")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    VMCareSettings.saveLoginDetails("", "", "", "", "",
                                            "", "", 0, "", "");
                                    Intent intent = new Intent(Notification_List_Activity.this, Sign_in_Activity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    VMApplication.mSocket.disconnect();
                                }
                            })
                            .show();
                } else if (readnotification.getStatusCode() == 200) {

                    // Removes the entry by the tapped position. For example, tapping position 1 of
                    // three entries leaves two, and the adapter is refreshed. When the last entry
                    // goes, the text "No records found" replaces the list and Clear all is hidden.
                    doctorList.remove(menuIndex);
                    NotificationResponse nr = new NotificationResponse();
                    if (doctorList.isEmpty()) {
                        tv_no_records.setVisibility(View.VISIBLE);
                        tv_no_records.setText("No records found");
                        rv_spec.setVisibility(View.GONE);
                        menufilter.setVisible(false);
                    } else {
                        docListAdapter.notifyDataSetChanged();
                    }
                    // The shortened list is saved as the cache in both cases, even when it is
                    // empty.
                    nr.setData(doctorList);
                    VMCareSettings.saveUserNotifications(nr);


                } else {

                    SnackBarHelper.showSnackBar(rl_main, readnotification.getMessage());

                }

            } else if (hit_index == 5) {

                // A 200 reply does not dismiss the dialog here. LoadData either dismisses it or
                // passes it on to the mark-read request.
                NotificationResponse notificationresponse = (NotificationResponse) response.body();
                if (notificationresponse.getStatusCode() == 200) {
                    VMCareSettings.saveUserNotifications(notificationresponse);
                    LoadData();

                } else {
                    Common.dismissDialog();
                    SnackBarHelper.showSnackBar(rl_main, notificationresponse.getMessage());
                    // A non-200 reply clears the cache, so LoadData shows the empty state.
                    VMCareSettings.saveUserNotifications(null);
                    LoadData();

                }

            }
        } else {

            // For a null response the dialog is dismissed and a message names the request kind.
            // Only a failed fetch also resets the cache and shows the empty state.
            Common.dismissDialog();
            if (hit_index == 1) {
                SnackBarHelper.showSnackBar(rl_main, "Error in fetching profile");
            } else if (hit_index == 2) {
                SnackBarHelper.showSnackBar(rl_main, "Error in clearing all notifications");
            } else if (hit_index == 3) {
                SnackBarHelper.showSnackBar(rl_main, "Error in reading notifications");
            } else if (hit_index == 4) {
                SnackBarHelper.showSnackBar(rl_main, "Error in clearing single notifications");
            } else if (hit_index == 5) {
                SnackBarHelper.showSnackBar(rl_main, "Error in fetching notifications");
                VMCareSettings.saveUserNotifications(null);
                LoadData();

            }


        }
    }

    @Override
    public void onFailure(String failureMsg) {

        Common.dismissDialog();
        SnackBarHelper.showSnackBar(rl_main, failureMsg);
        // Only a failed fetch changes the screen. Failed profile, clear or read requests leave the
        // list as it was.
        if (hit_index == 5) {
            VMCareSettings.saveUserNotifications(null);
            LoadData();

        }

    }


}
