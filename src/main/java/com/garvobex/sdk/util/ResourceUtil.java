/*
 * Looks up a string resource id by name in the app's own package.
 */
package com.garvobex.sdk.util;

import android.content.Context;

public class ResourceUtil {

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
