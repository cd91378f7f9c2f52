/*
 * Exercises share requests posted through SdkEventManager as ShareEvents, under Robolectric.
 * Covered are the system share chooser for text, web and image types, narrowing targets to a
 * configured package list, and the WeChat path answered through WxShareActivity. Because sharing
 * runs on a background thread, started() polls for the launched intent. The EventRecorder's
 * nextShareResult gives each outcome as platform:code, with 0 for the successful shares here and 1
 * for the failed ones. Each test registers the recorder and builds a fresh GameActivity as the
 * host. The WeChat tests rebuild it after putting wxAppId into the manifest metadata.
 */
package com.garvobex.seasdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Looper;

import com.dorvoza.alx.gp.EventRecorder;
import com.dorvoza.alx.gp.GameActivity;
import com.garvobex.seasdk.btcore.common.event.SdkEventManager;
import com.garvobex.seasdk.btcore.common.event.ShareEvent;
import com.garvobex.seasdk.btcore.common.share.ShareObject;
import com.garvobex.seasdk.share.wx.WxShare;
import com.garvobex.seasdk.share.wx.WxShareActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The decoder shadow below is installed for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareManagerTest.ShadowFileImageDecoder.class)
public class ShareManagerTest {

    /** Robolectric's own image decoder lacks Android 15's file source, which MediaStore uses. */
    @Implements(ImageDecoder.class)
    public static class ShadowFileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                                              ImageDecoder.Source source) throws IOException {
            // Reads the descriptor through a stream and hands it to the stream-based decoder with
            // an 8192-byte buffer.
            return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, source);
        }
    }

    /** A game screen whose ub_share_app lists share packages. */
    public static class ConfiguredActivity extends Activity {
        /**
         * Set by each test before it shares. getString looks it up on every call, so a change
         * takes effect without rebuilding the activity.
         */
        static String shareApp;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            // A Resources over the same assets, metrics and configuration, where only ub_share_app
            // is answered differently.
            return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.ub_share_app ? shareApp : super.getString(id);
                }
            };
        }
    }

    private final EventRecorder events = new EventRecorder();
    private Application app;
    private Activity game;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkEventManager.register(events);
        // Built after registering, and passed as the host activity in every ShareEvent.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        SdkEventManager.unregister(events);
    }

    private void share(int platform, ShareObject.Builder object) {
        // Sets the object's sharePlatform to the event's platform. missingImageOrUnknownTypeFails
        // shows that the two can differ.
        SdkEventManager.postEvent(new ShareEvent.Builder().activity(game).platform(platform)
                .shareObject(object.sharePlatform(platform).build()).build());
    }

    /** The intent that the share's background thread started. */
    private Intent started() throws InterruptedException {
        // Up to 400 tries, 25 ms apart, about 10 seconds, before failing.
        for (int i = 0; i < 400; i++) {
            Intent intent = shadowOf(game).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("nothing started");
    }

    private String image() throws IOException {
        File file = new File(app.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 4x4 PNG so that the file decodes when it is shared as an image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void systemShareOpensChooserAndPickReportsSuccess() throws Exception {
        // Platform 5 opens the system chooser, titled "Share to", and shareType 1 sends the title
        // as EXTRA_TEXT.
        share(5, new ShareObject.Builder().shareType(1).title("hello"));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share to", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        assertEquals("hello", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        IntentSender picked = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        // Firing the chooser's result sender acts as the user picking a target. Once the looper
        // runs, success is reported for platform 5.
        picked.sendIntent(app, 0, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5:0", events.nextShareResult());

        // shareType 0 sends the url as the text.
        share(5, new ShareObject.Builder().shareType(0).shareUrl("https://localhost/event"));
        Intent web = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://localhost/event", web.getStringExtra(Intent.EXTRA_TEXT));

        share(5, new ShareObject.Builder().shareType(2).title("pic").imgPath(image()));
        Intent img = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", img.getType());
        assertEquals("pic", img.getStringExtra(Intent.EXTRA_TEXT));
        // The image is attached as a media store content uri rather than as the file path.
        assertTrue(img.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
    }

    @Test
    public void configuredShareAppsOfferOnlyTheirInstalledTargets() throws Exception {
        ComponentName target = new ComponentName("com.chat.app", "com.chat.app.ShareActivity");
        // Installs one app whose activity accepts ACTION_SEND with text/plain.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
        game = Robolectric.buildActivity(ConfiguredActivity.class).setup().get();

        // Of the listed packages only com.chat.app is installed, so the share intent names its
        // activity directly.
        ConfiguredActivity.shareApp = "com.other.app,com.chat.app";
        share(5, new ShareObject.Builder().shareType(1).title("hello"));
        assertEquals(target, ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getComponent());

        // With no listed package installed, the share fails for platform 5.
        ConfiguredActivity.shareApp = "com.other.app";
        share(5, new ShareObject.Builder().shareType(1).title("hello"));
        assertEquals("5:1", events.nextShareResult());
    }

    @Test
    public void missingImageOrUnknownTypeFails() throws Exception {
        share(5, new ShareObject.Builder().shareType(2).imgPath("/nowhere/shot.png"));
        assertEquals("5:1", events.nextShareResult());
        // An unknown type fails for the object's own platform.
        SdkEventManager.postEvent(new ShareEvent.Builder().activity(game).platform(5)
                .shareObject(new ShareObject.Builder().shareType(9).sharePlatform(4).build()).build());
        assertEquals("4:1", events.nextShareResult());
    }

    @Test
    public void wechatWithoutAppIdFails() throws Exception {
        // Without wxAppId in the metadata, platforms 3 and 4 both fail.
        share(3, new ShareObject.Builder().shareType(1).title("hello"));
        assertEquals("3:1", events.nextShareResult());
        share(4, new ShareObject.Builder().shareType(0).shareUrl("https://localhost/event"));
        assertEquals("4:1", events.nextShareResult());
    }

    private void configureWeChat() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("wxAppId", "wx0123456789abcdef");
        // The game activity is rebuilt after the app id is written.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private WxShareActivity answer(String transaction, int errCode) {
        WxShareActivity activity = Robolectric.buildActivity(WxShareActivity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // In these tests, transaction "0text" with errCode 0 reports 3:0, and "1img" with errCode
        // -2 reports 4:1.
        resp.transaction = transaction;
        resp.errCode = errCode;
        activity.onResp(resp);
        return activity;
    }

    @Test
    public void wechatShareIsAnsweredThroughWxShareActivity() throws Exception {
        configureWeChat();
        share(3, new ShareObject.Builder().shareType(1).title("hello"));
        WxShareActivity activity = answer("0text", 0);
        assertEquals("3:0", events.nextShareResult());
        // The activity finishes once it has passed the answer on.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wechatRejectsEmptyOrMissingContentAndFailedAnswers() throws Exception {
        configureWeChat();
        // An empty title, a missing image and an empty url each fail, one result per share.
        share(3, new ShareObject.Builder().shareType(1).title(""));
        assertEquals("3:1", events.nextShareResult());
        share(4, new ShareObject.Builder().shareType(2).imgPath("/nowhere/shot.png"));
        assertEquals("4:1", events.nextShareResult());
        share(3, new ShareObject.Builder().shareType(0).shareUrl(""));
        assertEquals("3:1", events.nextShareResult());
        answer("1img", -2);
        assertEquals("4:1", events.nextShareResult());
    }

    @Test
    public void wechatImageThatDoesNotDecodeFailsAndWebGoesWithoutThumbnail() throws Exception {
        // As on a device, a file that holds no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        configureWeChat();
        File notImage = new File(app.getFilesDir(), "notes.png");
        try (FileOutputStream out = new FileOutputStream(notImage)) {
            out.write("not an image".getBytes());
        }
        share(3, new ShareObject.Builder().shareType(2).imgPath(notImage.getPath()));
        assertEquals("3:1", events.nextShareResult());

        WxShare wxShare = new WxShare();
        wxShare.regToWx(game);
        // The undecodable file is passed as the thumbnail for a web share. No result is asserted;
        // the test needs only that the call returns without throwing.
        wxShare.shareWeb(0, "https://localhost/event", "event", "", notImage.getPath());
    }
}
