/*
 * Stand-in for TSnackbar (com.androidadvance:topsnackbar), which no registry serves: a bar with
 * one text, shown at the top of the root view for its duration. A new bar replaces the one
 * showing. The text view has the app's id "snackbar_text", which the app looks up.
 */
package com.androidadvance.topsnackbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TSnackbar {

    public static final int LENGTH_LONG = 3500;

    private final ViewGroup parent;
    private final LinearLayout view;
    private final int duration;

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        Context context = parent.getContext();
        view = new LinearLayout(context);
        view.setTag(TSnackbar.class);
        TextView textView = new TextView(context);
        textView.setId(context.getResources().getIdentifier("snackbar_text", "id", context.getPackageName()));
        textView.setText(text);
        view.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        return new TSnackbar((ViewGroup) view.getRootView(), text, duration);
    }

    /** The stand-in's bar has no action button, so there is nothing to colour. */
    public TSnackbar setActionTextColor(int color) {
        return this;
    }

    public View getView() {
        return view;
    }

    public void show() {
        View showing = parent.findViewWithTag(TSnackbar.class);
        if (showing != null) {
            parent.removeView(showing);
        }
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(view);
            }
        }, duration);
    }
}
