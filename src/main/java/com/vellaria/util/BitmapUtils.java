package com.vellaria.util;

import android.graphics.Bitmap;

/**
 * A collection of utility methods for working with {@link Bitmap}s
 */
public class BitmapUtils {

    /**
     * Will resize a {@link Bitmap} if it is larger, proportionately, than a given target width
     * and/or height.  If it's smaller, or equal to the target, nothing will be done.
     * @param source the {@link Bitmap}
     * @param targetWidth the target width in pixels
     * @param targetheight the target height in pixels
     * @return the resized image
     */
    public static Bitmap resizeBitmap(Bitmap source, int targetWidth, int targetheight) {

        // When no resize is needed the caller gets back the same source instance, not a copy.
        Bitmap result = source;
        
        int originalImageWidth = source.getWidth();
        int originalImageHeight = source.getHeight();

        int newWidth;
        int newHeight;

        boolean needToResize = false;

        /* if the original image is smaller than the requested sizes,
         * use the original image
         */
        if ((originalImageWidth <= targetWidth) && (originalImageHeight <= targetheight)) {
            newWidth = originalImageWidth;
            newHeight = originalImageHeight;
        }
        else {
            needToResize = true;
            /* check to see which direction the image is larger, relative to the target */
            if ((float)originalImageWidth/(float)targetWidth
                    > (float)originalImageHeight/(float)targetheight) {
                
                /* set our new width to the target width and
                 * scale the height accordingly
                 */
                float scale = (float)targetWidth/(float)originalImageWidth;
                // For example, 1000x500 into 400x400 gives a scale of 0.4 and so 400x200. The int
                // cast drops any fraction.
                newHeight = (int)(originalImageHeight * scale);
                newWidth = targetWidth;
            }
            else {
                /* set our new height to the target height and
                 * scale the width accordingly
                 */
                float scale = (float)targetheight/(float)originalImageHeight;
                // For example, 300x900 into 400x400 gives a scale of about 0.444, so the width is
                // 133 after truncation.
                newWidth = (int)(originalImageWidth * scale);
                newHeight = targetheight;
            }
        }

        if (needToResize) {

            // The true flag asks for filtered scaling, which smooths the result.
            result = Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
        }

        return result;
    }
}
