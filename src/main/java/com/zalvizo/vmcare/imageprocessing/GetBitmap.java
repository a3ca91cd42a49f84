/*
 * Turns a Uri into a stored image file off the main thread through ImageUtils, then hands the
 * resulting path to addGalleryImage on the main thread. The Context and Uri come from the
 * constructor, and the arguments given to execute() are ignored. Subclasses override
 * addGalleryImage, and a null or empty path is logged instead.
 */
package com.zalvizo.vmcare.imageprocessing;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

public class GetBitmap extends AsyncTask<Context, Void, String> {
    private Bitmap the_image;

    private Context context;

    private Uri url;

    private String picturePath;


    public GetBitmap(Context context, Uri url) {
        this.context = context;
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(Context... params) {

        try {
            the_image = ImageUtils.getBitmap(context, "image_file_name.jpg", url);
            picturePath = ImageUtils.storeImage(the_image);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return picturePath;

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (picturePath == null || picturePath.equals("")) {
            Log.e("GroupDetailActivity", "Unable to get the file path");
        } else {
            addGalleryImage(picturePath);
        }
    }

    public void addGalleryImage(String filePath) {
        // implementation in child class
    }
}
