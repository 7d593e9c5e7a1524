/*
 * Colour and size move linearly with selectPercent, which ScrollIndicatorView computes for each
 * tab on every scroll step. The setters return this so they can be chained. Both sizes default to
 * 14, so the text size stays fixed unless setSize is called.
 */
package com.soldaria.GTclass.student.pagerutil;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Styles the text tabs of a ScrollIndicatorView between their unselected and selected colour and
 * size (sp) as the pager moves.
 */
public class OnTransitionTextListener {

    private int selectColor = Color.BLACK;
    private int unSelectColor = Color.GRAY;
    private float selectSize = 14;
    private float unSelectSize = 14;

    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    public OnTransitionTextListener setSize(float selectSize, float unSelectSize) {
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        return this;
    }

    /** selectPercent 1 = fully selected, 0 = not selected. Views that are not TextViews are left alone. */
    public void onTransition(View tabView, int position, float selectPercent) {
        if (!(tabView instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) tabView;
        textView.setTextColor(mix(unSelectColor, selectColor, selectPercent));
        // Size in sp, interpolated like the colour: selectSize 16 and unSelectSize 14 at percent
        // 0.5 give 15.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, unSelectSize + (selectSize - unSelectSize) * selectPercent);
    }

    /**
     * Blends each ARGB channel on its own and rounds it; for red from 136 (Color.GRAY) to 0
     * (Color.BLACK) at f 0.5, the result is 136 + (0 - 136) * 0.5 = 68.
     */
    private static int mix(int from, int to, float f) {
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }
}
