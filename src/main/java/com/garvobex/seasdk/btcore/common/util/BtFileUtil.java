package com.garvobex.seasdk.btcore.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class BtFileUtil {
    /**
     * The SDK's config file in the app's files folder, in Properties form; the OBB downloader sets
     * a file's name to true there once the file is complete.
     */
    public static final String CONFIG_FILE = "btsdk_config.properties";

    public static boolean readBooleanConfigFromFile(Context context, String key, boolean defaultValue) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(new File(context.getFilesDir(), CONFIG_FILE))) {
            properties.load(in);
        } catch (IOException e) {
            return defaultValue;
        }
        String value = properties.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
