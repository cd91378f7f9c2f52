/*
 * Subscribes on the event bus and records OBB, lifecycle and share-result events. OBB and
 * lifecycle events go into public lists in arrival order. Share results wait in a queue so that a
 * test can block until one arrives.
 */
package com.dorvoza.alx.gp;

import com.garvobex.seasdk.btcore.common.event.LifecycleEvent;
import com.garvobex.seasdk.btcore.common.event.ShareResultEvent;
import com.garvobex.seasdk.btcore.common.event.obb.ObbEvent;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Records the SDK's events, as the game and the downloader would receive them. */
public class EventRecorder {
    public final List<ObbEvent> obb = new ArrayList<>();
    public final List<LifecycleEvent> lifecycle = new ArrayList<>();
    /**
     * A thread-safe queue, since share results may be posted from a thread other than the test's.
     */
    private final BlockingQueue<ShareResultEvent> shareResults = new LinkedBlockingQueue<>();

    @Subscribe
    public void onObb(ObbEvent event) {
        obb.add(event);
    }

    public List<ObbEvent.ObbEventType> obbTypes() {
        // Just the types, in arrival order, for comparison with an expected list.
        List<ObbEvent.ObbEventType> types = new ArrayList<>();
        for (ObbEvent event : obb) {
            types.add(event.getObbEventType());
        }
        return types;
    }

    @Subscribe
    public void onLifecycle(LifecycleEvent event) {
        lifecycle.add(event);
    }

    @Subscribe
    public void onShareResult(ShareResultEvent event) {
        shareResults.add(event);
    }

    /** The next share result as "platform:status", waiting for the share's background thread. */
    public String nextShareResult() throws InterruptedException {
        // Waits up to ten seconds; null means no result arrived in that time.
        ShareResultEvent event = shareResults.poll(10, TimeUnit.SECONDS);
        return event == null ? null : event.getPlatform() + ":" + event.getStatusCode();
    }
}
