/*
 * Loads images bundled in the app's assets and frees an ImageView's bitmap, through one shared
 * instance. Read failures become null rather than exceptions.
 */
package com.garvobex.seasdk.btcore.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class AssetsUtil {
    private static final AssetsUtil sInstance = new AssetsUtil();

    public static AssetsUtil getInstance() {
        return sInstance;
    }

    /**
     * The splash image names in assets/garvobex/.
     */
    public List<String> getSplashFile(Context context) {
        try {
            // Returns names relative to the folder; getBitmapByName needs the full asset path,
            // which is garvobex/ followed by a name.
            return Arrays.asList(context.getAssets().list("garvobex"));
        } catch (IOException e) {
            return null;
        }
    }

    public Bitmap getBitmapByName(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            // decodeStream can also return null itself when the data is not a decodable image.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public void recycleBitmap(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        // The drawable is detached before its bitmap is recycled, so the view never draws a
        // recycled bitmap.
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            ((BitmapDrawable) drawable).getBitmap().recycle();
        }
    }
}
