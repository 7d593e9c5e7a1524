/*
 * Draws a white text label over the image, centred horizontally, with its baseline set a fixed
 * dimension below the vertical centre. setText stores the label and invalidates, so onDraw
 * repaints with it; the default "0" draws nothing, which leaves only the image.
 */
package com.soldaria.GTclass.student.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.soldaria.GTclass.R;

public class LikeImage extends AppCompatImageView{
    private String text = "0";
    private Paint paint = new Paint();
    float width;
    float height;
    /**
     * Baseline offset in pixels; onDraw adds it to half the height, so the text sits below centre.
     */
    float line;

    public LikeImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(android.graphics.Color.WHITE);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_7));
        line = getResources().getDimensionPixelSize(R.dimen.dp_5);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The sizes come from the incoming specs, so they match the view's real size only when the
        // parent passes the final size.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Exact string match: "00" or " 0" would still be drawn.
        if(text.equals("0"))return;
        /**获取字符的宽度*/
        float textWidth = paint.measureText(text);
        /**调整字符的位置*/
        float x = width/2 - textWidth/2;
        /**绘制字符的位置*/
        canvas.drawText(text, x, height/2+line, paint);
    }

    public void setText(String text ){
        this.text = text;
        invalidate();
    }
}
