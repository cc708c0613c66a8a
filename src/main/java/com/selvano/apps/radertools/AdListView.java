/*
 * A ListView whose measured height covers all its rows, not the height its parent offers, so its
 * rows never scroll inside it.
 */
package com.selvano.apps.radertools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AdListView extends ListView {
    public AdListView(Context context) {
        super(context);
    }

    public AdListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size is shifted down to fit in
        // the bits that remain.
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
