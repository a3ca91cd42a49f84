/*
 * Keeps a socket session alive for incoming calls and notifications. Each handled intent removes
 * every listener from the shared VMApplication.mSocket, registers handlers for "connect",
 * "message" and "notification", and then connects. On connect, the stored login profile is
 * announced to the server. Call messages either get a busy reply or open InComingCallActivity.
 * Notification events are appended to the list persisted by VMCareSettings. Every handler reads
 * stored data through VMCareSettings, so its context must already be set.
 */
package com.zalvizo.vmcare.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.zalvizo.vmcare.VMApplication;
import com.zalvizo.vmcare.activities.InComingCallActivity;
import com.zalvizo.vmcare.models.NotificationResponse;
import com.zalvizo.vmcare.utils.VMCareSettings;
import com.galrinex.sdk.Galrinex;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InComingCallService extends IntentService {

    public InComingCallService() {
        super("InComingCallService");
    }

    /**
     * Reports whether InComingCallActivity is the top activity of any running task. It builds one
     * string per task from getRunningTasks and looks for an exact match.
     */
    public boolean checkRunningActivity() {
        ArrayList<String> arrayList = new ArrayList<String>();
        ActivityManager manager = (ActivityManager) getBaseContext()
                .getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(Integer.MAX_VALUE);
        for (int i = 0; i < taskList.size(); i++) {
            Log.e("activity", taskList.get(i).topActivity.toString());
            // Inserting at index 0 reverses the task order, but only membership is tested below,
            // so order has no effect.
            arrayList.add(0, taskList.get(i).topActivity.toString());
        }
        // The test relies on ComponentName.toString giving "ComponentInfo{package/class}", so
        // renaming the package or the activity makes this silently return false.
        boolean activityFound = arrayList.contains("ComponentInfo{com.zalvizo.vmcare/com.zalvizo.vmcare.activities.InComingCallActivity}");
        Log.e("runningflag", String.valueOf(activityFound));
        return activityFound;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each home screen starts this service: drop the listeners of an earlier start first.
        VMApplication.mSocket.off();
        // Each on(...) returns the same emitter, so the three handlers are chained onto one socket
        // instance.
        VMApplication.mSocket.on("connect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("ActivityName: ", "socket connected");
                try {
                    // getLoggedInUserID returns "" when no login is stored, so nothing is
                    // announced for a logged-out user.
                    if (VMCareSettings.getLoggedInUserID().length() > 0) {
                        JSONObject jsonObject = new JSONObject();
                        // Payload shape: {"userid", "username":{"firstname","lastname"}, "email",
                        // "userType", "avatar"}, all taken from the LoginDetails preferences.
                        jsonObject.put("userid", VMCareSettings.getLoggedInUserID());
                        JSONObject uNmaeObj = new JSONObject();
                        uNmaeObj.put("firstname", VMCareSettings.getLoggedInUserFname());
                        uNmaeObj.put("lastname", VMCareSettings.getLoggedInUserLname());
                        jsonObject.put("username", uNmaeObj);
                        jsonObject.put("email", VMCareSettings.getLoggedInUserEmail());
                        jsonObject.put("userType", VMCareSettings.getLoggedInUserType());
                        jsonObject.put("avatar", VMCareSettings.getLoggedInUserProfilePic());
                        Log.e("json in call", jsonObject.toString());
                        VMApplication.mSocket.emit("socketInitUserData", jsonObject);
                    }
                } catch (Exception e) {
                    // A failure here is only printed: the socket stays connected but the server
                    // never receives the user data.
                    e.printStackTrace();
                }
            }
        }).on("message", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                try {
                    Log.e("in message", "message");
                    // The first argument is cast to JSONObject. A wrong type, or a missing
                    // statusCode or message, throws and drops the whole event in the catch below.
                    JSONObject data = (JSONObject) args[0];
                    Log.e("message", data.toString());
                    int status = data.getInt("statusCode");

                    String msg = data.getString("message");
                    Log.e("in call", String.valueOf(Galrinex.Companion.isCallActive()));

                    // While a call is active, any status-200 message, whatever its text, is
                    // answered with {"status":"busy","callerid":...} on the same "message" event.
                    if (Galrinex.Companion.isCallActive() && status == 200) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("status", "busy");
                        jsonObject.put("callerid", data.getString("callerid"));
                        Log.e("busy", jsonObject.toString());
                        VMApplication.mSocket.emit("message", jsonObject);
                    }

                    // The two branches are separate checks rather than if/else, so the second
                    // reads isCallActive again and acts only when no call is running.
                    if (!Galrinex.Companion.isCallActive()) {
                        if (status == 200) {
                            // Only a trimmed, case-insensitive "pickcall" opens the call screen.
                            // Other status-200 texts are ignored.
                            if (msg.trim().equalsIgnoreCase("pickcall")) {
                                JSONObject uNameObj = data.getJSONObject("username");
                                Intent in = new Intent(VMCareSettings.getmContext(), InComingCallActivity.class);
                                in.putExtra("callerid", data.getString("callerid"));
                                in.putExtra("callType", data.getString("callType"));
                                in.putExtra("avatar", data.getString("avatar"));
                                in.putExtra("firstname", uNameObj.getString("firstname"));
                                in.putExtra("lastname", uNameObj.getString("lastname"));
                                // appointmentId must be numeric: getInt throws on other values,
                                // and the activity is then never started.
                                in.putExtra("appointmentId", data.getInt("appointmentId"));
                                in.putExtra("status", status);
                                // NEW_TASK is required because startActivity is called from a
                                // Service context. CLEAR_TOP reuses an existing
                                // InComingCallActivity in the task by clearing the activities
                                // above it.
                                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(in);
                            }
                        } else {
                            // For any non-200 status with no active call, the screen gets only the
                            // message text and the status, with no caller fields.
                            Intent in = new Intent(VMCareSettings.getmContext(), InComingCallActivity.class);
                            in.putExtra("message", data.getString("message"));
                            in.putExtra("status", status);
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(in);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).on("notification", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    Log.e("in notification", "notification");
                    JSONObject data = (JSONObject) args[0];
                    Log.e("notification", data.toString());
                    int status = data.getInt("statusCode");
                    NotificationResponse response;
                    // Only status 608 is stored. Every other status is logged and otherwise
                    // ignored.
                    if (status == 608) {
                        response = VMCareSettings.getUserNotifications();
                        JSONObject datObj = data.getJSONObject("data");
                        // With nothing stored yet, a new response is built holding a single-entry
                        // list.
                        if (response == null) {
                            response = new NotificationResponse();
                            // Data and Username are inner classes, so each needs an enclosing
                            // instance for the new expression.
                            NotificationResponse.Data respData = response.new Data();
                            respData.setRead(datObj.getBoolean("read"));
                            respData.set_id(datObj.getString("_id"));
                            respData.setAvatar(datObj.getString("avatar"));
                            respData.setCreatedAt(datObj.getString("createdAt"));
                            respData.setMessage(datObj.getString("message"));
                            JSONObject unameObj = datObj.getJSONObject("username");
                            NotificationResponse.Data.Username uname = respData.new Username();
                            uname.setFirstname(unameObj.getString("firstname"));
                            uname.setLastname(unameObj.getString("lastname"));
                            respData.setUsername(uname);
                            List<NotificationResponse.Data> listData = new ArrayList<NotificationResponse.Data>();
                            listData.add(respData);
                            response.setData(listData);
                        } else {
                            // Entries are appended without any check on _id, so a repeated event
                            // is stored twice. For example, a stored list of 3 becomes 4 after one
                            // event.
                            List<NotificationResponse.Data> listData = response.getData();
                            NotificationResponse.Data respData = response.new Data();
                            respData.setRead(datObj.getBoolean("read"));
                            respData.set_id(datObj.getString("_id"));
                            respData.setAvatar(datObj.getString("avatar"));
                            respData.setCreatedAt(datObj.getString("createdAt"));
                            respData.setMessage(datObj.getString("message"));
                            JSONObject unameObj = datObj.getJSONObject("username");
                            NotificationResponse.Data.Username uname = respData.new Username();
                            uname.setFirstname(unameObj.getString("firstname"));
                            uname.setLastname(unameObj.getString("lastname"));
                            respData.setUsername(uname);
                            listData.add(respData);
                            response.setData(listData);
                        }
                        Log.e("size", response.getData().size() + "");
                        // The whole response is re-serialized and replaces the stored JSON, which
                        // is a read-modify-write with no locking.
                        VMCareSettings.saveUserNotifications(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Connecting after all handlers are registered means the first events already find their
        // listeners in place.
        VMApplication.mSocket.connect();
    }


}
