/*
 * Shows the customer service page full screen in a WebView and answers the page's file upload
 * requests with an image picker. A chooser request stores its callback, checks the storage
 * permission through PermissionUtils and then launches the picker. onActivityResult turns the
 * picked content into a file Uri and hands it to the stored callback, or hands null when any step
 * fails.
 */
package com.garvobex.onesdk.frame.ui.customer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.garvobex.onesdk.frame.R;
import com.garvobex.onesdk.frame.listener.PermissionListener;
import com.garvobex.onesdk.frame.utils.PermissionUtils;
import com.garvobex.sdk.util.ResourceUtil;

import java.io.File;

public class WebViewActivity extends Activity {

    private WebView mWebView;
    /**
     * Callback for the single-Uri openFileChooser path; it is held until a result or cancellation
     * is delivered, then reset to null.
     */
    private ValueCallback<Uri> mValueCallback;
    private ValueCallback<Uri[]>  mFilePathCallback;
    /**
     * Tags the picker launch so that onActivityResult can tell its result apart.
     */
    private int REQUEST_CODE_FILE_CHOOSER = 9527;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initVariable();
        initListener();
    }

    protected void initView() {
        setContentView(R.layout.activity_webview);
        // Lets the content draw under, and hides, the status bar; on API 28 and later it may also
        // extend into the short-edge display cutout.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    protected void initVariable() {
        mWebView = findViewById(R.id.wv_customer);
        mWebView.setWebChromeClient(new WebChromeClient(){
            // 旧版本WebView的文件选择回调
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mValueCallback = uploadMsg;
                showImageChooser();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mFilePathCallback = filePathCallback;
                showImageChooser();
                // Returning true tells WebView the chooser is handled here, so the stored callback
                // must later receive a value, which onActivityResult or clearUploadMessage
                // provides.
                return true;
            }
        });
        // The page address comes from a string resource looked up by the name
        // customer_service_url.
        int customer_service_url_id = ResourceUtil.getStringId(this, "customer_service_url");
        String  customerServiceUrl = getResources().getString(customer_service_url_id);
        mWebView.loadUrl(customerServiceUrl);
    }

    protected void initListener(){

    }

    public void onClose(View view) {
        mWebView.removeAllViews();
        mWebView.destroy();
        finish();
    }

    public void onReload(View view) {
        mWebView.reload();
    }
    private PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onGrantedWriteExternalStorage() {
            startImageChooser();
        }

        @Override
        public void onDeniedWriteExternalStorage() {
            clearUploadMessage();
        }
    };

    /**
     * Without the storage permission, the request dialog's listener decides what happens: a grant
     * starts the picker, and a denial answers the pending callback with null.
     */
    private void showImageChooser() {
        if (PermissionUtils.checkWriteExternalStoragePermission(this)){
            startImageChooser();
        }else {
            PermissionUtils.showFilePermissionRequestDialog(this, mPermissionListener);
        }
    }

    private void startImageChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
        // Asks for any image type from external media content; the chosen item's Uri comes back in
        // onActivityResult.
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(i, REQUEST_CODE_FILE_CHOOSER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to PermissionUtils first, since a permission flow can also report back
        // through mPermissionListener.
        PermissionUtils.onActivityResult(this,requestCode,mPermissionListener);

        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            // A cancelled picker or missing data gives null, which falls through to
            // clearUploadMessage.
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            if (result != null) {
                // The content Uri is turned into a file path; only an existing regular file is
                // passed on, as a file Uri.
                String filePath = FileUtils.getPath(this,result);
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists() && file.isFile()){
                        Uri imageUri = Uri.fromFile(file);
                        // The API level picks which callback to answer; if that callback is null,
                        // both are cleared with null below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (mFilePathCallback != null && imageUri != null) {
                                mFilePathCallback.onReceiveValue(new Uri[]{
                                        imageUri
                                });
                                mFilePathCallback = null;
                                return;
                            }
                        } else {
                            if (mValueCallback != null && imageUri != null) {
                                mValueCallback.onReceiveValue(imageUri);
                                mValueCallback = null;
                                return;
                            }
                        }
                    }
                }
            }
            clearUploadMessage();
        }
    }

    /**
     * Passing null tells WebView the choice was cancelled; both callbacks are then reset so that a
     * later request starts clean.
     */
    private void clearUploadMessage() {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
        if (mValueCallback != null) {
            mValueCallback.onReceiveValue(null);
            mValueCallback = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode,permissions,grantResults,this,mPermissionListener);
    }
}
