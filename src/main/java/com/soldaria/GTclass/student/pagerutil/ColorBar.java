package com.soldaria.GTclass.student.pagerutil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The bar drawn under the selected tab of a ScrollIndicatorView: a colour and a height in px.
 */
public class ColorBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;

    public ColorBar(Context context, int color, int height) {
        paint.setColor(color);
        this.height = height;
    }

    public int getColor() {
        return paint.getColor();
    }

    public int getHeight() {
        return height;
    }

    /** Draws the bar across left..right with its bottom at bottom. */
    public void draw(Canvas canvas, float left, float right, float bottom) {
        canvas.drawRect(left, bottom - height, right, bottom, paint);
    }
}
