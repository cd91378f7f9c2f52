package com.dorvoza.alx.gp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.garvobex.seasdk.btcore.common.constant.LifecycleEventType;
import com.garvobex.seasdk.btcore.common.event.LifecycleEvent;
import com.garvobex.seasdk.btcore.common.event.SdkEventManager;

/**
 * Stand-in for the game engine's main screen (action com.ubgame.action.main). It reports its
 * creation to the SDK as the game does.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Game main screen (stand-in)");
        setContentView(text);
        SdkEventManager.postEvent(new LifecycleEvent.Builder().activity(this)
                .lifecycleEventType(LifecycleEventType.onGameActivityCreate).build());
    }
}
