/*
 * Tests SdkLaunchActivity's launch flow under Robolectric. The activity shows a splash and checks
 * OBB expansion files against sizes in manifest metadata and per-file flags in
 * btsdk_config.properties. It then either forwards to the game screen, or posts a download-start
 * event and waits for progress events. An EventRecorder is registered with SdkEventManager for
 * each test to capture OBB and lifecycle events, and unregistered afterwards so that later tests
 * do not receive its posts. The helpers set the expected sizes, write OBB files together with a
 * flag line, and build the activity with create only; tests call later lifecycle steps themselves.
 */
package com.garvobex.seasdk.btcore.app;

import static com.garvobex.seasdk.btcore.common.event.obb.ObbEvent.ObbEventType.OBB_CLOSEDIALOG;
import static com.garvobex.seasdk.btcore.common.event.obb.ObbEvent.ObbEventType.OBB_DISCONNECT;
import static com.garvobex.seasdk.btcore.common.event.obb.ObbEvent.ObbEventType.OBB_DOWNLOAD_CONTINUE;
import static com.garvobex.seasdk.btcore.common.event.obb.ObbEvent.ObbEventType.OBB_DOWNLOAD_START;
import static com.garvobex.seasdk.btcore.common.event.obb.ObbEvent.ObbEventType.OBB_PROGRESSUPDATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvoza.alx.gp.EventRecorder;
import com.dorvoza.alx.gp.GameActivity;
import com.garvobex.seasdk.btcore.common.constant.LifecycleEventType;
import com.garvobex.seasdk.btcore.common.event.SdkEventManager;
import com.garvobex.seasdk.btcore.common.event.obb.ObbEvent;
import com.garvobex.seasdk.btcore.widget.LoadingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkLaunchActivityTest {
    /**
     * Names of the main and patch files that the tests write into obbDir() for the activity to
     * check.
     */
    private static final String MAIN_OBB = "main.17.com.dorvoza.alx.gp.obb";
    private static final String PATCH_OBB = "patch.17.com.dorvoza.alx.gp.obb";

    private final EventRecorder events = new EventRecorder();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered before any activity is built, because the launch already posts events during
        // create.
        SdkEventManager.register(events);
    }

    @After
    public void tearDown() {
        SdkEventManager.unregister(events);
    }

    private Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private ActivityController<SdkLaunchActivity> launch(Intent intent) {
        // Runs only create. Tests that need start and resume call them on the returned controller.
        return Robolectric.buildActivity(SdkLaunchActivity.class, intent).create();
    }

    @Test
    public void launcherShowsSplashThenOpensGameScreen() {
        SdkLaunchActivity activity = launch(launchIntent().putExtra("roleId", "r1")).get();

        ImageView splash = (ImageView) ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        assertNotNull(splash.getDrawable());
        // With no OBB metadata, only the close-dialog event is posted, and the game-screen intent
        // is started straight away.
        assertEquals(Arrays.asList(OBB_CLOSEDIALOG), events.obbTypes());
        Intent main = shadowOf(activity).getNextStartedActivity();
        // The forward goes by action within this package and carries the launch extras over,
        // roleId included.
        assertEquals("com.ubgame.action.main", main.getAction());
        assertEquals(app.getPackageName(), main.getPackage());
        assertEquals("r1", main.getStringExtra("roleId"));
        assertTrue(activity.isFinishing());

        // Building GameActivity from the forwarded intent posts onGameActivityCreate as the first
        // lifecycle event.
        Robolectric.buildActivity(GameActivity.class, main).setup();
        assertEquals(LifecycleEventType.onGameActivityCreate, events.lifecycle.get(0).getLifecycleEventType());
    }

    @Test
    public void delayExtraWaits360msAndLaunchesOnce() {
        // isDelay holds the forward back for 360 ms, so nothing has started before the clock
        // advances.
        SdkLaunchActivity activity = launch(launchIntent().putExtra("isDelay", true)).start().resume().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(360));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // After the delay there is exactly one started intent, so the delayed post is the only
        // launch.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeWaits360ms() {
        SdkLaunchActivity activity = launch(launchIntent()).get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(360));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backGoesHome() {
        SdkLaunchActivity activity = launch(launchIntent()).get();
        // Drains the game-screen intent so that the next started intent is the one caused by back.
        shadowOf(activity).getNextStartedActivity();
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    private void configureObb(int mainSize, int patchSize) {
        // Edits the installed package's metadata in place. The cases with no patch pass 0 as the
        // patch size.
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putInt("btObbSize", mainSize);
        metaData.putInt("btObbPatchSize", patchSize);
    }

    private File obbDir() {
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());
    }

    private void writeObb(String name, int size, boolean flagged) throws IOException {
        obbDir().mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(obbDir(), name))) {
            // Writes size zero bytes, so the file length equals the size argument.
            out.write(new byte[size]);
        }
        // Opens in append mode, so one properties file gathers a name=true or name=false line for
        // each OBB written. Tests delete it to start over.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "btsdk_config.properties"), true)) {
            out.write((name + "=" + flagged + "\n").getBytes());
        }
    }

    @Test
    public void completeObbFilesOpenGame() throws IOException {
        // Both sizes match the files written and both files are flagged, so no download is needed.
        configureObb(4, 2);
        writeObb(MAIN_OBB, 4, true);
        writeObb(PATCH_OBB, 2, true);
        SdkLaunchActivity activity = launch(launchIntent()).get();
        assertEquals(Arrays.asList(OBB_CLOSEDIALOG), events.obbTypes());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingWrongSizeOrUnflaggedObbStartsDownload() throws IOException {
        // Each case: the main file's size written (-1: none), whether it is flagged, and the patch
        // file's size written (-1: no patch configured).
        int[][] cases = {{-1, 1, -1}, {3, 1, -1}, {4, 0, -1}, {4, 1, 1}};
        // Each pass resets the properties file and the main file and must post exactly one
        // download-start. The first three cases fail on the main file: missing, 3 bytes instead of
        // 4, or unflagged. The last case fails on the patch: 1 byte against an expected 2.
        for (int[] c : cases) {
            new File(app.getFilesDir(), "btsdk_config.properties").delete();
            new File(obbDir(), MAIN_OBB).delete();
            configureObb(4, c[2] < 0 ? 0 : 2);
            if (c[0] >= 0) {
                writeObb(MAIN_OBB, c[0], c[1] == 1);
            }
            if (c[2] >= 0) {
                writeObb(PATCH_OBB, c[2], true);
            }
            // Cleared so that each case's assertion sees only its own events.
            events.obb.clear();
            Intent intent = launchIntent();
            SdkLaunchActivity activity = launch(intent).get();

            // Arrays.toString(c) names the failing case in the assertion message.
            assertEquals(Arrays.toString(c), Arrays.asList(OBB_DOWNLOAD_START), events.obbTypes());
            Map<String, Object> data = events.obb.get(0).getData();
            assertEquals(intent, data.get("launchIntent"));
            // Sizes arrive in the event data as Long, so the expected values are written as 4L, 2L
            // and 0L.
            assertEquals(4L, data.get("obbSize"));
            assertEquals(c[2] < 0 ? 0L : 2L, data.get("obbPatchSize"));
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    private void progress(String tips, Boolean finished, Boolean exitApp) {
        // tips, finished and exitApp go into the map as given, nulls included.
        Map<String, Object> data = new HashMap<>();
        data.put("tips", tips);
        data.put("finished", finished);
        data.put("exitApp", exitApp);
        SdkEventManager.postEvent(new ObbEvent.Builder().data(data).obbEventType(OBB_PROGRESSUPDATE).build());
    }

    @Test
    public void downloadProgressShowsTipsThenOpensGame() {
        configureObb(4, 0);
        // start and resume are needed here, because the second event, download-continue, shows up
        // only after them.
        ActivityController<SdkLaunchActivity> controller = launch(launchIntent()).start().resume();
        SdkLaunchActivity activity = controller.get();
        assertEquals(Arrays.asList(OBB_DOWNLOAD_START, OBB_DOWNLOAD_CONTINUE), events.obbTypes());

        progress("50%", false, null);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The loading view is the decor's last child, and its second child shows the tips text.
        LoadingView loading = (LoadingView) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals("50%", ((TextView) loading.getChildAt(1)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // finished set with exitApp false opens the game screen.
        progress("", true, false);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // Tearing the activity down posts a disconnect as the last OBB event.
        controller.pause().stop().destroy();
        assertEquals(OBB_DISCONNECT, events.obb.get(events.obb.size() - 1).getObbEventType());
    }

    @Test
    public void finishedDownloadWithExitAppEndsProcess() {
        configureObb(4, 0);
        SdkLaunchActivity activity = launch(launchIntent()).get();
        // exitApp kills the process instead of opening the game, and the activity itself is left
        // unfinished.
        progress(null, true, true);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
