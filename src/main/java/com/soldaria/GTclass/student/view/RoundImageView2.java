/*
 * Clips the image drawable to a rounded shape. When the status is anything but KONGXIAN, it also
 * overlays a translucent orange band and centred orange text. onDraw paints a white rounded rect
 * into an offscreen layer, then draws the drawable, scaled to cover the view, with SRC_ATOP so
 * only pixels over that shape remain. setStatus switches the mode and forces a repaint.
 */
package com.soldaria.GTclass.student.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class RoundImageView2 extends AppCompatImageView {
    public static final int KONGXIAN = 0;
    public static final int SHANGKE = 1;
    private int status;
    private Xfermode mXfermode;
    private int mBorderRadius = 100;
    String drawText = "正在上课";
    private Paint mPaint = new Paint();
    float textSize;
    /**
     * Band height in pixels, 30 dp: 60 px at density 2.
     */
    int redHight;

    public RoundImageView2(Context context) {
        this(context, null);
    }

    public RoundImageView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setAntiAlias(true);
        float v = getResources().getDisplayMetrics().density;
        // Text size is 13 dp converted to pixels by screen density.
        textSize = 13*v;
        redHight = (int) (30 * v);
        mPaint.setTextSize(textSize);
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) return;
        // The offscreen layer makes SRC_ATOP compose against the white shape alone, not against
        // whatever the parent drew beneath this view.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
        mPaint.setColor(Color.parseColor("#ffffff"));
        // Corner radii of half the width and height turn the rect into a circle for a square view
        // and an ellipse otherwise.
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), getWidth() / 2, getHeight() / 2, mPaint);
        mPaint.setXfermode(mXfermode);
        Drawable scaled = exChangeSize(getDrawable());
        Bitmap sourece = drawableToBitamp(scaled);
        // The destination is the scaled bounds anchored at (0,0), so any overflow from cover
        // scaling is cut off at the right or bottom edge.
        canvas.drawBitmap((sourece), null, scaled.getBounds(), mPaint);
        if(status == KONGXIAN){
            mPaint.setXfermode(null);
            canvas.restoreToCount(sc);
        }else {
            // The band is drawn while SRC_ATOP is still set, so it is tinted only inside the
            // rounded shape.
            mPaint.setColor(Color.parseColor("#33fe8114"));
            canvas.drawRect(new RectF(0, getHeight() / 2 - redHight / 2, getWidth(), getHeight() / 2 + redHight / 2), mPaint);
            mPaint.setXfermode(null);
            // Restoring the layer first means the text is drawn straight onto the canvas and is
            // not clipped to the shape.
            canvas.restoreToCount(sc);
            mPaint.setColor(Color.parseColor("#fe8114"));
            mPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            float top = fontMetrics.top;//为基线到字体上边框的距离
            float bottom = fontMetrics.bottom;//为基线到字体下边框的距离
            // top is negative and bottom positive, so the glyph box centre is baseline +
            // (top+bottom)/2; e.g. height 100, top -20, bottom 6 gives baseline 50 + 10 - 3 = 57.
            int baseLineY = (int) (getHeight() / 2 - top / 2 - bottom / 2);//基线中间点的y轴计算公式
            canvas.drawText(drawText, getWidth() / 2, baseLineY, mPaint);
        }
    }

    private void init() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setStatus(int status){
        this.status = status;
        invalidate();
    }

    private Drawable exChangeSize(Drawable drawable) {
        // Takes the larger of the two scale ratios so the drawable covers the view. For a 100x100
        // view and a 200x100 drawable the ratios are 0.5 and 1.0, giving bounds 200x100 with 100
        // px overflow.
        float s = ((getWidth() * 1.0F / drawable.getIntrinsicWidth()) > (getHeight() * 1.0F / drawable.getIntrinsicHeight()))
                ? (getWidth() * 1.0F / drawable.getIntrinsicWidth()) : (getHeight() * 1.0F / drawable.getIntrinsicHeight());
        drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * s), (int) (drawable.getIntrinsicHeight() * s));
        return drawable;
    }

    /**
     * A BitmapDrawable yields its own bitmap; any other drawable is rendered into a new ARGB
     * bitmap at its intrinsic size, falling back to the view size when that size is zero or
     * negative.
     */
    private Bitmap drawableToBitamp(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bitmap = bd.getBitmap();
        } else {
            int w = drawable.getIntrinsicWidth() <= 0 ? getWidth() : drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight() <= 0 ? getHeight() : drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        return bitmap;
    }
}
