package com.soldaria.GTclass.student.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round avatar: RoundImageView2 (image clipped to an oval) under the name the layouts use.
 */
public class RoundImageView extends RoundImageView2 {

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
