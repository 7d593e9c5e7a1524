/*
 * A single shared instance keeps the code from the last drawn bitmap, so the check with getCode
 * matches what the user sees, whichever caller drew it. Before the first createBitmap the code is
 * empty.
 */
package com.soldaria.GTclass.student.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Picture captcha. createBitmap() makes a new random code of four digits (digits only, since the
 * check is exact) and draws it with noise lines; getCode() returns the code last drawn.
 */
public class CodeUtils {

    private static final char[] CHARS = "0123456789".toCharArray();
    private static final int CODE_LENGTH = 4;
    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;
    private static final int LINE_COUNT = 4;

    private static CodeUtils instance;

    private final Random random = new Random();
    private String code = "";

    public static synchronized CodeUtils getInstance() {
        if (instance == null) {
            instance = new CodeUtils();
        }
        return instance;
    }

    public Bitmap createBitmap() {
        code = createCode();
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        // Splits the 200 px width into five 40 px slots; digit i starts at 40 * (i + 0.5) plus up
        // to 19 px of jitter, e.g. digit 0 between 20 and 39 px and digit 3 between 140 and 159
        // px.
        float step = WIDTH / (float) (CODE_LENGTH + 1);
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(randomColor());
            paint.setTextSkewX(random.nextFloat() - 0.5f);
            float x = step * (i + 0.5f) + random.nextInt((int) (step / 2));
            // Baseline between 52 and 67 px on the 80 px height, for 48 px text, so digits shift
            // up and down but stay inside the bitmap.
            float y = HEIGHT * 0.65f + random.nextInt(HEIGHT / 5);
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINE_COUNT; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }

    private String createCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        return sb.toString();
    }

    private int randomColor() {
        // Each channel is below 160, so digits and lines stay darker than the light grey
        // background (238) and remain readable.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
