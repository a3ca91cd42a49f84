/*
 * Shows the splash layout, then sends the user on after a three-second delay to the landing pages,
 * the dashboard or the talk/visit-doctor screen. The choice depends on a stored "Started" value
 * and the stored user id. On API 21 and up, the delayed navigation starts only from the permission
 * callback. If a request with code 101 returns results and any of them is denied, the same
 * permission set is requested again instead of navigating.
 */
package com.zalvizo.vmcare.activities;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import butterknife.ButterKnife;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.VMBaseActivity;
import com.zalvizo.vmcare.utils.VMCareSettings;

public class SplashActivity extends VMBaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    ButterKnife.bind(this);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      //ask for permissions here
      ActivityCompat.requestPermissions(this, VMCareSettings.PERMISSION, 101);
    } else {
      initViews();
    }
  }

  /**
   * Posts a single delayed task on a Handler created on the calling thread, so onCreate and the
   * permission callback must call it from the main thread.
   */
  public void initViews() {
    // Navigate to the next screen once the splash delay is over
    final Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // A stored value of 0 means the landing pages have not been completed, so they are shown
        // first whatever the login state.
        int tutorial = VMCareSettings.getKeyValue(SplashActivity.this, "Started");
        if (tutorial == 0) {
          goToScreen(LandingPagesActivity.class);
        } else {
          // Trimming makes an id made only of spaces count as not logged in, so such a user goes
          // to the talk/visit-doctor screen.
          String userId = VMCareSettings.getLoggedInUserID().trim();
          if (userId.length() > 0) {
            goToScreen(DashboardActivity.class);
          } else {
            goToScreen(Talk_Visit_Doc_Activity.class);
          }
        }
        // Finishing the splash keeps it off the back stack, so pressing back on the next screen
        // does not show it again.
        finish();
      }
    }, 3000);
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Starts as true, so an empty result array or a different request code falls through to
    // navigation.
    boolean allGranted = true;
    if (requestCode == 101 && grantResults.length > 0) {
      for (int i = 0; i < grantResults.length; i++) {
        Log.d("granstresults...", String.valueOf(grantResults[i]));
        Log.d("permission...", String.valueOf(permissions[i]));
        // Stops at the first denied entry; for example, results {GRANTED, DENIED, GRANTED} set
        // allGranted to false at index 1.
        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
          allGranted = false;
          break;
        }
      }
    }
    if (allGranted) {
      //proceed with app here because all permissions are granted
      initViews();
    } else {
      //ask for the permissions again
      ActivityCompat.requestPermissions(this, VMCareSettings.PERMISSION, 101);
    }
  }

}
