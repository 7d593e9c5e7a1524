/*
 * Clips the image's drawing to a rounded rectangle covering the whole view, with a fixed corner
 * radius converted to pixels once at construction.
 */
package com.soldaria.GTclass.student.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView whose picture is drawn with rounded corners.
 */
public class CustomRoundAngleImageView extends AppCompatImageView {

    private static final float RADIUS_DP = 6;
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final float radius;

    public CustomRoundAngleImageView(Context context) {
        this(context, null);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Example: 6dp at density 3.0 gives an 18px radius.
        radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw so it follows the current size. Reusing the fields
        // avoids allocating during drawing.
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        // Restoring ends the clip, so anything drawn on this canvas after onDraw is not cut to the
        // corners.
        canvas.restoreToCount(save);
    }
}
