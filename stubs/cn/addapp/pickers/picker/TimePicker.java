// Stand-in for the cn.addapp pickers library (not served by any registry): only the members this app calls.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

/**
 * Begin and end time wheels (hour and minute each, 24-hour) in a view the caller places itself.
 * The chosen times are kept, two digits each, in begin_hour, begin_minute, end_hour and end_minute.
 */
public class TimePicker {

    public interface OnWheelListener {
        void onHourWheeled(int index, String hour);

        void onMinuteWheeled(int index, String minute);
    }

    public String begin_hour = "00";
    public String begin_minute = "00";
    public String end_hour = "00";
    public String end_minute = "00";

    private final Activity activity;
    private int startHour = 0;
    private int endHour = 23;
    private OnWheelListener onWheelListener;

    /** mode is the hour style; this stand-in always uses 24 hours. */
    public TimePicker(Activity activity, int mode) {
        this.activity = activity;
    }

    public void setRangeStart(int startHour, int startMinute) {
        this.startHour = startHour;
    }

    public void setRangeEnd(int endHour, int endMinute) {
        this.endHour = endHour;
    }

    /** Both the begin and the end time start on this hour and minute. */
    public void setSelectedItem(int hour, int minute) {
        begin_hour = end_hour = two(hour);
        begin_minute = end_minute = two(minute);
    }

    public void setTopLineVisible(boolean topLineVisible) {
    }

    public void setLineVisible(boolean lineVisible) {
    }

    public void setWheelModeEnable(boolean wheelModeEnable) {
    }

    public void setOnWheelListener(OnWheelListener onWheelListener) {
        this.onWheelListener = onWheelListener;
    }

    public View makeContentView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        layout.addView(wheel(startHour, endHour, true, true));
        layout.addView(label(":"));
        layout.addView(wheel(0, 59, false, true));
        layout.addView(label("-"));
        layout.addView(wheel(startHour, endHour, true, false));
        layout.addView(label(":"));
        layout.addView(wheel(0, 59, false, false));
        return layout;
    }

    private NumberPicker wheel(final int min, int max, final boolean hour, final boolean begin) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        String current = hour ? (begin ? begin_hour : end_hour) : (begin ? begin_minute : end_minute);
        wheel.setValue(Math.max(min, Math.min(max, Integer.parseInt(current))));
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                String value = two(newVal);
                if (hour) {
                    if (begin) begin_hour = value; else end_hour = value;
                    if (onWheelListener != null) onWheelListener.onHourWheeled(newVal - min, value);
                } else {
                    if (begin) begin_minute = value; else end_minute = value;
                    if (onWheelListener != null) onWheelListener.onMinuteWheeled(newVal - min, value);
                }
            }
        });
        return wheel;
    }

    private TextView label(String text) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        return tv;
    }

    private static String two(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
