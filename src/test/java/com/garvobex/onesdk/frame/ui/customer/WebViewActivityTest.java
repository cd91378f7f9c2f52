/*
 * Drives WebViewActivity under Robolectric: the customer-service page load with its Reload and
 * Close buttons, the SSL-error dialog, and the file chooser that hands a picked image back to the
 * page. setUp builds a fresh activity for each test and takes its WebView. The helpers click views
 * by text, press dialog buttons and flush the main looper, open the chooser through the
 * WebChromeClient, and answer the image picker. Every chooser callback appends to one list in
 * order, so each test checks the whole sequence at the end.
 */
package com.garvobex.onesdk.frame.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.garvobex.onesdk.frame.R;
import com.garvobex.onesdk.frame.utils.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private WebViewActivity activity;
    private WebView webView;
    /**
     * Holds one entry per file-chooser callback: the first Uri as a string, or null when the page
     * received nothing.
     */
    private final List<String> chosen = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        webView = activity.findViewById(R.id.wv_customer);
    }

    private void click(String text) {
        ArrayList<View> views = new ArrayList<>();
        // Searches the decor view for views showing this text and clicks the first one. If nothing
        // matches, views.get(0) throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    private void clickDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper lets the button's click handler, and anything it posts, run
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsCustomerServicePageWithReloadAndClose() {
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(activity.getString(R.string.customer_service_url), shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        // The page's JavaScript reaches the activity through the object registered under the name
        // nativeBridge.
        assertTrue(shadow.getJavascriptInterface("nativeBridge") instanceof CustomerServiceJs);

        click("Reload");
        assertEquals(1, shadow.getReloadInvocations());
        click("Close");
        assertTrue(shadow.wasDestroyCalled());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sslErrorDialogNeverProceeds() {
        List<String> answers = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        SslError error = new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://localhost/");
        // Both dialog buttons are tried in turn against the same handler, so answers gets one
        // entry per pass.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, error);
            assertEquals(activity.getString(R.string.bt_ssl_error),
                    shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
            clickDialog(button);
        }
        // Either button leads to cancel, and proceed is never recorded.
        assertEquals(List.of("cancel", "cancel"), answers);
    }

    private void showFileChooser() {
        // The callback keeps only value[0], or null. The chooser params argument is null here.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView,
                value -> chosen.add(value == null ? null : value[0].toString()), null);
    }

    /** Checks that the image picker was opened and answers it. */
    private void pick(int resultCode, Intent data) {
        // Takes the pending start-for-result intent and requires it to be an image content picker.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // Feeds the result back as if the picker had returned it.
        shadowOf(activity).receiveResult(picker.intent, resultCode, data);
    }

    /** Stands for the media store: each image's row gives its file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Set by the test before the provider is registered. query returns this file's path
         * whatever uri is asked for.
         */
        static File image;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A cursor with only the DATA column and one row, regardless of projection, selection
            // or sort order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{image.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedImageReachesPageAsFileUri() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With storage permission granted up front, the chooser goes straight to the picker and no
        // dialog appears.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaProvider.image = new File(app.getFilesDir(), "shot.png");
        MediaProvider.image.createNewFile();
        // Registered under the media store authority, so the content uri picked below resolves
        // through this provider to shot.png.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);

        showFileChooser();
        pick(WebViewActivity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        showFileChooser();
        pick(WebViewActivity.RESULT_CANCELED, null);

        // The picked content uri reaches the page as the file uri of shot.png, resolved through
        // the DATA column, and the cancelled pick gives null.
        assertEquals(Arrays.asList(Uri.fromFile(MediaProvider.image).toString(), null), chosen);
        // Both picker requests have been answered, so none is left pending.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void withoutPermissionAsksFirst() {
        showFileChooser();
        // Without the permission, a dialog comes first, and its positive button leads to the
        // permission request.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Granting the permission makes the activity open the picker, and cancelling it gives the
        // first null.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        pick(WebViewActivity.RESULT_CANCELED, null);

        showFileChooser();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Denying the second request gives the second null, and no picker is opened.
        activity.onRequestPermissionsResult(PermissionUtils.REQUEST_CODE_WRITE_EXTERNAL_STORAGE,
                request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        showFileChooser();
        // Declining the dialog gives the third null.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(Arrays.asList(null, null, null), chosen);
    }
}
