/*
 * Opens the Android share chooser for text, web links and images, optionally narrowed to the apps
 * listed in a comma-separated string resource. Each public method builds an ACTION_SEND intent.
 * When the resource is set, the method queries the activities that can handle the intent and keeps
 * those whose package is listed, then launches one of them as the chooser's main intent and the
 * rest as initial intents. startIntent attaches a broadcast PendingIntent for AndroidShareReceiver
 * on API 22 and above; on older devices it reports success for platform 5 after a delay. A missing
 * image, or none of the listed apps being installed, reports failure for platform 5 instead.
 */
package com.garvobex.seasdk.share.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.garvobex.seasdk.share.R;
import com.garvobex.seasdk.share.ShareManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class AndroidShare {

    public static final String LOG_TAG = "BtsdkLog_AndroidShare";

    private String getChooserTitle(Activity activity) {
        return activity.getResources().getString(R.string.ub_share_chooser_title);
    }

    /**
     * Holds comma-separated package names. An empty value means the chooser is not filtered.
     */
    private String getShareApp(Activity activity) {
        return activity.getResources().getString(R.string.ub_share_app);
    }

    private Intent getTextIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        return intent;
    }

    private Intent getImageIntent(Activity activity, File imgFile, String res) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, res);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(Intent.EXTRA_STREAM, getUri(activity, imgFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imgFile));
        }
        return intent;
    }

    private Uri getUri(Activity activity, File imgFile) {
        // On API 29 and above the image is copied into MediaStore, and the returned content URL is
        // shared. Each call inserts another entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String url = null;
            try {
                url = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                        imgFile.getAbsolutePath(), imgFile.getName(), imgFile.getName());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return Uri.parse(url);
        } else {
            // The authority is the package name plus ".share". It has to match a FileProvider
            // declared in the manifest, otherwise getUriForFile throws.
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".share", imgFile);
        }
    }

    /**
     * 启动分享intent
     *
     * @param activity    上下文
     * @param intent      需要隐式启动的intent
     * @param otherIntent 其他的intent
     */
    private void startIntent(Activity activity, Intent intent, List<Intent> otherIntent) {
        // Request code 0 with FLAG_UPDATE_CURRENT means every share reuses the same PendingIntent.
        PendingIntent sender = PendingIntent.getBroadcast(activity, 0,
                new Intent(activity, AndroidShareReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        Intent newIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // On API 22 and above the chooser fires this IntentSender with the chosen component
            // when the user picks a target. Nothing is sent if the chooser is dismissed.
            newIntent = Intent.createChooser(intent, getChooserTitle(activity), sender.getIntentSender());
        } else {
            newIntent = Intent.createChooser(intent, getChooserTitle(activity));
            // Below API 22 the chooser gives no callback. Success for platform 5 is therefore
            // posted 3000 ms later, whatever the user does.
            Handler handler = new Handler(activity.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShareManager.getInstance().shareSuccess(5);
                }
            }, 3000);
        }

        if (otherIntent != null) {
            // These explicit intents are shown at the top of the chooser alongside the targets of
            // the main intent.
            newIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    otherIntent.toArray(new Parcelable[]{}));
        }
        activity.startActivity(newIntent);
    }

    /**
     * 分享字符串，配置了渠道走配置，否则走系统默认的分享
     *
     * @param activity 上下文
     * @param res      分享的字符串
     */
    public void shareText(Activity activity, String res) {
        String shareApp = getShareApp(activity);
        Intent newIntent = getTextIntent();
        // With no configured apps, the user sees every text-capable target.
        if (TextUtils.isEmpty(shareApp)) {
            newIntent.putExtra(Intent.EXTRA_TEXT, res);
            startIntent(activity, newIntent, null);
        } else {
            List<Intent> installConfigIntent = new ArrayList<Intent>();
            PackageManager pm = activity.getPackageManager();
            List<ResolveInfo> infoList = pm.queryIntentActivities(newIntent, 0);
            if (infoList.size() > 0) {
                // The outer loop runs over the configured packages, so intents follow the order of
                // the resource. A package with several matching activities adds one intent per
                // activity. For example, "p1,p2" with both installed gives [p1, p2].
                for (String packageName : getShareApp(activity).split(",")) {
                    for (ResolveInfo resolveInfo : infoList) {
                        if (packageName.equals(resolveInfo.activityInfo.packageName)) {
                            Intent tempIntent = getTextIntent();
                            tempIntent.putExtra(Intent.EXTRA_TEXT, res);
                            tempIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
                                    resolveInfo.activityInfo.name));
                            installConfigIntent.add(tempIntent);
                        }
                    }
                }
                // Listed packages exist, but none of them handles the intent, so the chooser is
                // skipped and failure is reported.
                if (installConfigIntent.isEmpty()) {
                    Log.w(LOG_TAG, "没有安装目标平台");
                    ShareManager.getInstance().shareFailed(5);
                    return;
                }
                // The last matched intent becomes the chooser's explicit main intent. In the
                // "p1,p2" example p2 is the main intent and p1 is offered as an initial intent.
                startIntent(activity,
                        installConfigIntent.remove(installConfigIntent.size() - 1), installConfigIntent);
            } else {
                Log.w(LOG_TAG, "没有安装目标平台");
                ShareManager.getInstance().shareFailed(5);
            }
        }
    }

    /**
     * 分享图片，配置了渠道走配置，否则走系统默认的分享
     *
     * @param activity 上下文
     * @param res      图片路径
     * @param describe 描述
     */
    public void shareImg(Activity activity, String res, String describe) {
        String shareApp = getShareApp(activity);
        File file = new File(res);
        // A missing file fails before any intent or MediaStore entry is created.
        if (!file.exists()) {
            Log.w(LOG_TAG, "分享图片不存在");
            ShareManager.getInstance().shareFailed(5);
            return;
        }
        Intent newIntent = getImageIntent(activity, file, describe);
        if (TextUtils.isEmpty(shareApp)) {
            startIntent(activity, newIntent, null);
        } else {
            List<Intent> installConfigIntent = new ArrayList<Intent>();
            PackageManager pm = activity.getPackageManager();
            List<ResolveInfo> infoList = pm.queryIntentActivities(newIntent, 0);
            if (infoList.size() > 0) {
                for (String packageName : getShareApp(activity).split(",")) {
                    for (ResolveInfo resolveInfo : infoList) {
                        if (packageName.equals(resolveInfo.activityInfo.packageName)) {
                            // Each matched activity gets its own intent built through
                            // getImageIntent, so on API 29 and above each one also inserts its own
                            // MediaStore copy.
                            Intent tempIntent = getImageIntent(activity, file, describe);
                            tempIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
                                    resolveInfo.activityInfo.name));
                            installConfigIntent.add(tempIntent);
                        }
                    }
                }
                if (installConfigIntent.isEmpty()) {
                    Log.w(LOG_TAG, "没有安装目标平台");
                    ShareManager.getInstance().shareFailed(5);
                    return;
                }
                // Here the first matched intent becomes the main intent, while shareText takes the
                // last one.
                startIntent(activity,
                        installConfigIntent.remove(0), installConfigIntent);
            } else {
                Log.w(LOG_TAG, "没有安装目标平台");
                ShareManager.getInstance().shareFailed(5);
            }
        }
    }

    /**
     * The URL is shared as plain text through the same app filtering. No title or description is
     * attached.
     */
    public void shareWeb(Activity activity, String url){
        shareText(activity, url);
    }

}
