package org.norrevel.r4a.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The week view library's view under the name the app uses.
 */
public class WeekView extends com.alamkanak.weekview.WeekView {

    public WeekView(Context context) {
        super(context);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
