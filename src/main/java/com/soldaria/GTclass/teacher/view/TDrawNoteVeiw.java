/*
 * A transparent drawing layer that records finger strokes as annotation paths grouped under a
 * string key. Strokes are painted into an off-screen bitmap created in onMeasure, and onDraw only
 * copies that bitmap to the screen. drawNoteOnkey picks the active key's stroke list and repaints
 * it. onTouchEvent appends new strokes to that list and notifies DrawListener, while eraser mode
 * removes strokes near the finger and redraws the rest. The map, list and paint are set up only by
 * the two-argument constructor.
 */
package com.soldaria.GTclass.teacher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.entity.TPathEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TDrawNoteVeiw extends View {

    /**
     * Codes for setPaintType; TYPE_ERASER keeps the previous pen colour.
     */
    public static int TYPE_COLOR_BLACK = 0, TYPE_COLOR_RED = 1, TYPE_COLOR_BLUE = 2, TYPE_ERASER = 3;
    private int type = TYPE_COLOR_RED;
    /**
     * ARGB hex with alpha 0x80, so strokes are drawn half transparent.
     */
    private String color = "#80ff0000";
    String color_black = "#80000000", color_red = "#80ff0000", color_blue = "#800081ff";
    Map<String, ArrayList<TPathEntity>> drawPathMap;
    ArrayList<TPathEntity> drawPathList;

    Path path;
    Paint paint;
    Context context;
    ArrayList<float[]> points;
    Bitmap bitmap;
    Canvas paintCanvas;
    String key;
    /**
     * fanwei is the eraser hit radius in pixels (12dp); id grows by 2 for each stroke started.
     */
    int fanwei,id;
    DrawListener drawListener;
    int lineWidth;

    public TDrawNoteVeiw(Context context) {
        super(context);
    }

    public TDrawNoteVeiw(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        drawPathMap = new HashMap<>();
        fanwei = getResources().getDimensionPixelOffset(R.dimen.dp_12);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.parseColor(color));
        lineWidth = getResources().getDimensionPixelOffset(R.dimen.dp_3);
        paint.setStrokeWidth(lineWidth);
    }

    public TDrawNoteVeiw(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        Log.e("jfyp", "widthh=" + width + ",h=" + height);
        // The bitmap is recreated at the measured size on each measure pass, which drops its
        // pixels. drawNoteOnkey then repaints the current key's strokes, and it needs paintCanvas
        // to exist first.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        paintCanvas = new Canvas(bitmap);
        drawNoteOnkey(key);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != bitmap && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (type != TYPE_ERASER) {
                    id+=2;
                    points = new ArrayList<>();
                    float[] dian = new float[2];
                    dian[0] = event.getX();
                    dian[1] = event.getY();
                    points.add(dian);
                    path = new Path();
                    path.moveTo(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (type == TYPE_ERASER) {
                    remove(event.getX(), event.getY());
                } else {
                    float[] dian = new float[2];
                    dian[0] = event.getX();
                    dian[1] = event.getY();
                    points.add(dian);
                    path.lineTo(event.getX(), event.getY());
                    // The whole path so far is drawn into the bitmap on every move, and
                    // postInvalidate schedules onDraw to show it.
                    paintCanvas.drawPath(path, paint);
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (type != TYPE_ERASER) {
                    float[] dian = new float[2];
                    dian[0] = event.getX();
                    dian[1] = event.getY();
                    points.add(dian);
                    path.lineTo(event.getX(), event.getY());
                    paintCanvas.drawPath(path, paint);
                    // Strokes are only saved when a key is set; otherwise they stay on the bitmap
                    // only until the next repaint.
                    if (!TextUtils.isEmpty(key)) {
                        TPathEntity tPathEntity = new TPathEntity(id,path, color,lineWidth, points);
                        drawPathList.add(tPathEntity);
                        // Stores the same list object again, so the map entry and drawPathList
                        // remain one list.
                        drawPathMap.put(key, drawPathList);
                        Log.e("jfyp", "key1=" + key + ",drawPathList=" + drawPathList.size());
                        if (drawListener != null) {
                            drawListener.onDraw(tPathEntity);
                        }
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setOnDrawListener(DrawListener listener) {
        drawListener = listener;
    }

    /**
     * 切换笔类型
     *
     * @param type TYPE_COLOR_BLACK,TYPE_COLOR_RED,TYPE_COLOR_BLUE,TYPE_ERASER.
     */
    public void setPaintType(int type) {
        this.type = type;
        if (type == TYPE_COLOR_BLACK) {
            color = color_black;
        } else if (type == TYPE_COLOR_RED) {
            color = color_red;
        } else if (type == TYPE_COLOR_BLUE) {
            color = color_blue;
        }
        paint.setColor(Color.parseColor(color));
    }

    /**
     * 移除一个笔记
     */
    public void remove(float x, float y) {
        // With no active list or no strokes there is nothing to erase or redraw.
        if (drawPathList==null || drawPathList.size() <= 0) {
            return;
        }
        ArrayList<TPathEntity> removeList = new ArrayList<>();
        for (TPathEntity entry : drawPathList) {
            ArrayList<float[]> points = entry.getPoints();
            for (float[] point : points) {
                double juli = Math.sqrt(Math.pow(Math.abs(point[0] - x), 2) + Math.pow(Math.abs(point[1] - y), 2));
                Log.e("jfyps", "x差=" + Math.abs(point[0] - x) + ",y差=" + Math.abs(point[1] - y) +
                        ",x差2=" + Math.pow(Math.abs(point[0] - x), 2) + ",y差2=" + Math.pow(Math.abs(point[1] - y), 2) + ",总距离=" + juli + "==" + fanwei);
                // Euclidean distance: a stroke is hit if any recorded point is closer than fanwei.
                // A point at (10,10) and a finger at (16,18) are sqrt(36+64) = 10 apart, which
                // counts when fanwei exceeds 10.
                if (Math.sqrt(Math.pow(Math.abs(point[0] - x), 2) + Math.pow(Math.abs(point[1] - y), 2)) < fanwei) {
                    removeList.add(entry);
                    if (drawListener != null) {
                        drawListener.onRemove(entry);
                    }
                    // Stops scanning this stroke's points after a hit, so each stroke is collected
                    // and reported at most once per call.
                    break;
                }
            }
        }
        Log.e("jfyp", drawPathList.size() + "==" + removeList.size());
        // Hits are collected first and removed afterwards, because removing inside the for-each
        // loop would throw ConcurrentModificationException.
        drawPathList.removeAll(removeList);
        Log.e("jfyp", drawPathList.size() + "=d=" + removeList.size());
        drawPathMap.put(key, drawPathList);
        // Clears the bitmap and redraws each remaining stroke in its own stored colour.
        paintCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (TPathEntity entry : drawPathList) {
            paint.setColor(Color.parseColor(entry.getColor()));
            paintCanvas.drawPath(entry.getPath(), paint);
        }
        postInvalidate();
    }

    /**
     * A key with no saved strokes gets a fresh list, which only enters the map when its first
     * stroke is saved. Afterwards the paint colour is reset to the current pen.
     */
    public void drawNoteOnkey(String key) {
        this.key = key;
        drawPathList = drawPathMap.get(key);
        if (drawPathList == null) {
            drawPathList = new ArrayList<>();
        }
        Log.e("jfyp", "key=" + key + ",drawPathList=" + drawPathList.size());
        paintCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (TPathEntity entry : drawPathList) {
            paint.setColor(Color.parseColor(entry.getColor()));
            paintCanvas.drawPath(entry.getPath(), paint);
        }
        paint.setColor(Color.parseColor(color));
        postInvalidate();
    }

    public Map<String, ArrayList<TPathEntity>> getALLDrawNote() {
        // Returns the live map itself, so changes made by callers affect what this view redraws.
        return drawPathMap;
    }

    /**
     * onDraw fires after a stroke is saved under the key; onRemove fires once per erased stroke,
     * before it leaves the list.
     */
    public interface DrawListener {
        void onDraw(TPathEntity tPathEntity);

        void onRemove(TPathEntity tPathEntity);
    }
}
