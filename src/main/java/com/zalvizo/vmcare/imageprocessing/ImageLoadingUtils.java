package com.zalvizo.vmcare.imageprocessing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import com.zalvizo.vmcare.R;

public class ImageLoadingUtils {


    private Bitmap icon;
    private Context context;


    public ImageLoadingUtils(Context context) {
        this.context = context;
        this.icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_doc);
    }

    /**
     * Truncates toward zero, e.g. 50dp at density 2.0 gives 100px and at 1.5 gives 75px.
     */
    int convertDipToPixels(float dips) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, this.context.getResources().getDisplayMetrics());
    }


    /**
     * Example: a 4000x3000 image with 100x100 requested gives ratios 30 and 40, so 30. 12,000,000
     * / 900 is about 13,333, below the 20,000 cap, so 30 is returned.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image

        final int height = options.outHeight;

        final int width = options.outWidth;

        int inSampleSize = 1;


        // If neither side exceeds the request, the size starts at 1 and only the pixel cap below
        // can raise it.
        if (height > reqHeight || width > reqWidth) {


            // Calculate ratios of height and width to requested height and width

            final int halfHeight = Math.round((float) height / (float) reqHeight);

            final int halfWidth = Math.round((float) width / (float) reqWidth);


            // Choose the smallest ratio as inSampleSize value, this will guarantee

            // a final image with both dimensions larger than or equal to the

            // requested height and width.

            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;

        }


        final float totalPixels = width * height;

        // Anything more than 2x the requested pixels we'll sample down further
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // Raises the sample size one step at a time until the decoded pixel count is at most twice
        // the requested area.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;

    }


    public Bitmap decodeBitmapFromPath(String filepath) {


        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filepath, options);


        // Both target sides are 50dp, so the swapped width and height order in the call below
        // gives the same result.
        int sampleSizeHeight = convertDipToPixels(50);

        int sampleSizeWidth = convertDipToPixels(50);


// Calculate inSampleSize

        options.inSampleSize = calculateInSampleSize(options, sampleSizeHeight, sampleSizeWidth);

// Disable dithering
        options.inDither = false;

// Allow for using bitmap for purposes of memory reclaiming
        options.inPurgeable = true;

        options.inInputShareable = true;

// Decode bitmap with inSampleSize set

        options.inJustDecodeBounds = false;

        // decodeFile returns null when the file is missing or cannot be decoded, so callers must
        // handle null.
        return BitmapFactory.decodeFile(filepath, options);

    }


}
