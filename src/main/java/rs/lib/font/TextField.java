/*
 * Keeps a single line of text in a fixed FontStyle with its measured size current. Setting the
 * text or the max width remeasures with an anti-aliased Paint, cutting characters from the end and
 * adding an ellipsis until the text fits. Width and height are reported times the absolute scale.
 * A size change invalidates a control parent so its layout runs again.
 */
package rs.lib.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import rs.lib.controls.RsControl;
import rs.lib.display.RsShadow;
import rs.lib.pixi.DisplayObject;

/**
 * One line of text in a FontStyle, measured with android.graphics.Paint; text wider than the max
 * width is cut with an ellipsis. align: 0 left, 1 centre, 2 right (of the measured box).
 */
public class TextField extends DisplayObject {
    private static final String ELLIPSIS = "\u2026";

    public int align = 0;

    private final FontStyle myFontStyle;
    private final Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String myText = "";
    private String myShownText = "";
    private float myMaxWidth = Float.NaN;
    private RsShadow myShadow;
    private float myWidth;
    private float myHeight;

    public TextField(FontStyle style) {
        myFontStyle = style;
        myPaint.setTextSize(style.size);
        if (style.bold) myPaint.setTypeface(Typeface.DEFAULT_BOLD);
        measure();
    }

    public String getText() {
        return myText;
    }

    public void setText(String text) {
        if (text == null) text = "";
        // Unchanged text skips measuring, after null has become empty.
        if (text.equals(myText)) return;
        myText = text;
        measure();
    }

    /**
     * The text as drawn: cut with an ellipsis when it is wider than the max width.
     */
    public String getShownText() {
        return myShownText;
    }

    public void setMaxWidth(float value) {
        // NaN, the initial value, means no limit; since NaN never equals itself, setting NaN again
        // still remeasures.
        if (value == myMaxWidth) return;
        myMaxWidth = value;
        measure();
    }

    public RsShadow getShadow() {
        return myShadow;
    }

    public void setShadow(RsShadow shadow) {
        myShadow = shadow;
    }

    public FontStyle getFontStyle() {
        return myFontStyle;
    }

    public float getWidth() {
        return myWidth * Math.abs(myScaleX);
    }

    public float getHeight() {
        return myHeight * Math.abs(myScaleY);
    }

    private void measure() {
        String s = myText;
        float w = myPaint.measureText(s);
        if (!Float.isNaN(myMaxWidth) && w > myMaxWidth) {
            int n = s.length();
            do {
                n--;
                // Each pass drops one more character; at n 0 only the ellipsis remains, and it is
                // kept even if still too wide.
                s = myText.substring(0, Math.max(n, 0)) + ELLIPSIS;
                w = myPaint.measureText(s);
            } while (n > 0 && w > myMaxWidth);
        }
        myShownText = s;
        // Height is 1.2 times the font size rounded up, so a 24 px style is 29 px high whatever
        // the text.
        float height = (float) Math.ceil(myFontStyle.size * 1.2f);
        // Returning on an unchanged size means edits that keep the same width do not relayout the
        // parent.
        if (w == myWidth && height == myHeight) return;
        myWidth = w;
        myHeight = height;
        if (parent instanceof RsControl) ((RsControl) parent).invalidate();
    }
}
