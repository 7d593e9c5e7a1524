// Stand-in for the cn.addapp pickers library (not served by any registry): only the members this app calls.
package cn.addapp.pickers.common;

/** Colour and alpha of the divider lines around the selected wheel item. */
public class LineConfig {

    private int color = 0xFF83CDE6;
    private int alpha = 220;

    public void setColor(int color) {
        this.color = color;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getColor() {
        return color;
    }

    public int getAlpha() {
        return alpha;
    }
}
