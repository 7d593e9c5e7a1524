/*
 * The three paints are built once by init, which every constructor calls, while the ring's size
 * and place are worked out again on each draw from the current width, height and padding.
 * setProgress stores the clamped value and calls invalidate, so onDraw repaints the ring, the arc
 * and the text for that value.
 */
package com.soldaria.GTclass.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress indicator: a grey ring, a blue arc from the top clockwise for the progress
 * (0 to 100) and the percentage in the middle.
 */
public class ProgressRound extends View {

    private static final int MAX = 100;
    private int progress;
    private Paint ringPaint;
    private Paint arcPaint;
    private Paint textPaint;
    private RectF oval = new RectF();

    public ProgressRound(Context context) {
        super(context);
        init();
    }

    public ProgressRound(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressRound(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        // Stroke width is 2 dp turned into pixels, e.g. 4 px at density 2; it also sets the inset
        // of the ring in onDraw.
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(0xffdddddd);
        // Copied from ringPaint, so the arc has the same stroke style and width as the ring and
        // differs only in colour.
        arcPaint = new Paint(ringPaint);
        arcPaint.setColor(0xff0081ff);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xff0081ff);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Values outside 0 to 100 are clamped.
     */
    public void setProgress(int progress) {
        // For example, 150 is stored as 100 and -5 as 0; invalidate makes onDraw run again with
        // the new value.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // The content square must be wider than two strokes, otherwise the radius below would be
        // zero or negative and nothing is drawn.
        if (size <= stroke * 2) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The radius is inset by one stroke width inside the content square: size 100 with stroke
        // 4 gives radius 46.
        float radius = size / 2 - stroke;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // Start angle -90 is the top of the circle; the sweep grows with progress, e.g. 25 gives
        // 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, arcPaint);
        textPaint.setTextSize(radius * 0.6f);
        // Ascent is negative and descent positive, so this baseline puts the middle of the text
        // height on cy.
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", cx, baseline, textPaint);
    }
}
