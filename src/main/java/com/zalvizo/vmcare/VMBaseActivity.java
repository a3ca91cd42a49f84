/*
 * Base activity that prepares shared state for its subclasses when created: it installs MultiDex,
 * points both the static mContext and the VMCareSettings context at itself, sets up the image
 * loader and makes a progress dialog. The static imageLoader and options let other code show
 * images with the same settings. On resume it passes itself to the application's
 * setCurrentActivity. On destroy it swaps any static context still pointing at it for the
 * application context. goToScreen and backToScreen start other activities from it.
 */
package com.zalvizo.vmcare;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;

import com.zalvizo.vmcare.utils.VMCareSettings;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public abstract class VMBaseActivity extends AppCompatActivity {
    protected static final String TAG = VMBaseActivity.class.getName();
    public static Context mContext;
    public static ImageLoader imageLoader;
    public static DisplayImageOptions options;
    ProgressDialog progressDialog;
    VMApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MultiDex.install(this);
        VMCareSettings.setmContext(this);
        // Must be set before initImageLoader, which is static and builds its configuration from
        // this field.
        mContext = this;
        initImageLoader();
        progressDialog = new ProgressDialog(mContext);
        // The cast assumes the app's application class is VMApplication, or it throws
        // ClassCastException.
        myApplication = (VMApplication) getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        myApplication.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Resets only when the field still points at this activity, so a newer activity that
        // already replaced it keeps its reference. The application context outlives every screen.
        if (mContext == this) {
            mContext = getApplicationContext();
        }
        if (VMCareSettings.getmContext() == this) {
            VMCareSettings.setmContext(getApplicationContext());
        }
        super.onDestroy();
    }

    public void goToScreen(Class classToGo) {
        Intent intent = new Intent(mContext, classToGo);
        startActivity(intent);
    }

    public void backToScreen(Class classToGo) {
        Intent intent = new Intent(mContext, classToGo);
        // With CLEAR_TOP, if the target is already in the back stack, the activities above it are
        // removed and it comes forward; finish() then also ends this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // This function is used for setting imageloader to download imges with options and setting default/placeholder images
    public static void initImageLoader() {
        // Reads the static mContext, so that field must be non-null first, as onCreate ensures.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(mContext);

        // set thread priority
        config.threadPriority(3);
        // deny to cache multiple sizes of image in memory
        config.denyCacheImageMultipleSizesInMemory();

        // set filename generator
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());

        // set max cache size allowed for image cache on disk
        config.diskCacheSize(50 * 1024 * 1024);
        // set order of task (FIFO or LIFO)
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // write debug logs if needed
        config.writeDebugLogs();

        // options to be applied in image downloading
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_doc)
                .showImageForEmptyUri(R.drawable.default_doc)
                .showImageOnFail(R.drawable.default_doc)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(200))
                .build();

        // Both caches are emptied right after init, so every call starts from empty caches. The
        // disk limit above, 50 * 1024 * 1024, is 52,428,800 bytes.
        ImageLoader.getInstance().init(config.build());
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        imageLoader = ImageLoader.getInstance();
    }
}
