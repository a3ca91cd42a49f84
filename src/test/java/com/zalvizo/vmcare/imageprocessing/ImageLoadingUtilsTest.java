/*
 * Checks calculateInSampleSize by giving it BitmapFactory.Options with only outWidth and outHeight
 * set, as a bounds-only decode would leave them.
 */
package com.zalvizo.vmcare.imageprocessing;

import android.app.Application;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoadingUtilsTest {

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return new ImageLoadingUtils(RuntimeEnvironment.getApplication())
                .calculateInSampleSize(options, reqWidth, reqHeight);
    }

    @Test
    public void theSampleSizeIsTheSmallerRatioRaisedUntilAtMostTwiceTheRequestedPixels() {
        // For 4000 by 3000 against 100, the ratios are 40 and 30. The smaller, 30, leaves about
        // 133 by 100, or 13,300 pixels, which is under twice the requested 10,000.
        assertEquals(30, sampleSize(4000, 3000, 100, 100));
        assertEquals(1, sampleSize(100, 100, 100, 100));
        // ratios 10 and 1 give 1; 100,000 pixels then need 3 to get under the 20,000 cap
        assertEquals(3, sampleSize(1000, 100, 100, 100));
    }
}
