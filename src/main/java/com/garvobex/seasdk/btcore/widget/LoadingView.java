/*
 * setContentText changes the status text. onDestroy clears the children and removes this view from
 * whatever ViewGroup holds it, so callers need not keep a reference to the parent.
 */
package com.garvobex.seasdk.btcore.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The OBB download's progress: a spinner over a line of text, built in code.
 */
public class LoadingView extends LinearLayout {
    private final TextView mContentView;

    public LoadingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        mContentView = new TextView(context);
        mContentView.setTextColor(Color.WHITE);
        // The black shadow keeps the white text readable on light backgrounds.
        mContentView.setShadowLayer(2, 1, 1, Color.BLACK);
        addView(mContentView);
    }

    public void setContentText(String content) {
        mContentView.setText(content);
    }

    public void onDestroy() {
        removeAllViews();
        // A detached view has a null parent, so a second onDestroy call does nothing harmful.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
