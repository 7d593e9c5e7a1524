// Stand-in for the cn.addapp pickers library (not served by any registry): only the members this app calls.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;

/**
 * A dialog with one wheel of items; confirming it hands the chosen index and item to the
 * OnItemPickListener. The look setters are kept for the call sites but only the title, colours
 * of the wheel background and looping take effect.
 */
public class SinglePicker<T> {

    private final Activity activity;
    private final T[] items;
    private OnItemPickListener<T> onItemPickListener;
    private boolean canLoop = true;
    private String titleText = "";
    private int backgroundColor = 0xFFFFFFFF;

    public SinglePicker(Activity activity, T[] items) {
        this.activity = activity;
        this.items = items;
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        this.onItemPickListener = listener;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = String.valueOf(titleText);
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    /**
     * This and every other empty setter down to setItemWidth do nothing in this stub, whereas the
     * library applies each such setting to its picker popup.
     */
    public void setTopBackgroundColor(int color) {
    }

    public void setTopHeight(int topHeight) {
    }

    public void setTopLineColor(int color) {
    }

    public void setTopLineHeight(int topLineHeight) {
    }

    public void setTitleTextColor(int color) {
    }

    public void setTitleTextSize(int textSize) {
    }

    public void setCancelTextColor(int color) {
    }

    public void setCancelTextSize(int textSize) {
    }

    public void setSubmitTextColor(int color) {
    }

    public void setSubmitTextSize(int textSize) {
    }

    public void setSelectedTextColor(int color) {
    }

    public void setUnSelectedTextColor(int color) {
    }

    public void setWheelModeEnable(boolean wheelModeEnable) {
    }

    public void setLineConfig(LineConfig config) {
    }

    public void setItemWidth(int itemWidth) {
    }

    public void show() {
        // The platform NumberPicker sits in an AlertDialog here, where the library draws its own
        // wheel in a popup at the bottom of the screen.
        final NumberPicker wheel = new NumberPicker(activity);
        String[] labels = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            labels[i] = String.valueOf(items[i]);
        }
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, items.length - 1));
        wheel.setDisplayedValues(items.length > 0 ? labels : null);
        wheel.setWrapSelectorWheel(canLoop);
        wheel.setBackgroundColor(backgroundColor);
        new AlertDialog.Builder(activity)
                .setTitle(titleText)
                .setView(wheel)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int index = wheel.getValue();
                        if (onItemPickListener != null && index < items.length) {
                            onItemPickListener.onItemPicked(index, items[index]);
                        }
                    }
                })
                .show();
    }
}
