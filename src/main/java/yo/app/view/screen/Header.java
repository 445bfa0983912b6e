/*
 * Header bar control that lays out, in one row, an optional start button, a title, and the end
 * buttons (landscape, then overflow), mirroring positions for right-to-left locales. doLayout
 * stretches an optional background skin to full size. It places the end buttons from the far edge
 * inward, then gives the title the span from its edge up to the last end button. The title can be
 * set only once and is sized again when it is a LocationButton, so its text fits beside its icons.
 */
package yo.app.view.screen;

import rs.lib.D;
import rs.lib.controls.RsButton;
import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.font.FontStyle;
import rs.lib.font.TextField;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Sprite;

public class Header extends RsControl {
    public float sideGap = 0;
    public FontStyle fontStyle;
    public RsButton landscapeButton;
    public RsButton overflowButton;
    public RsButton[] endButtons;

    private RsButton startButton;
    private RsControl myTitle;
    private DisplayObject myBackgroundSkin;

    /**
     * Both end buttons are created here so endButtons is never empty; their icons and actions are
     * set by HeaderController.
     */
    public Header() {
        RsButton b = new RsButton();
        b.name = "yo-transparent-button";
        landscapeButton = b;
        addChild(b);

        b = new RsButton();
        b.name = "yo-transparent-button";
        overflowButton = b;
        addChild(b);

        endButtons = new RsButton[]{landscapeButton, overflowButton};
    }

    @Override
    protected void doInit() {

    }

    @Override
    protected void doLayout() {
        // Layout needs the stage for dpiScale, so it is skipped until the header is on a stage.
        if (stage == null) {
            return;
        }

        boolean rtl = RsLocale.rtl;
        float density = stage.getUiManager().dpiScale;

        DisplayObject bg = myBackgroundSkin;
        if (bg != null) {
            bg.setX(0);
            bg.setY(0);
            DisplayUtil.hackSetSize(bg, getWidth(), getHeight());
        }

        float dirRtl = rtl ? -1 : 1;
        // This multiplies 0 by density, so it is always zero and end buttons sit edge to edge.
        float defaultSpace = (float) 0 * density;
        defaultSpace *= dirRtl;

        // Left to right, this starts at floor(sideGap); right to left, it starts at width minus
        // sideGap.
        int startX = (int) (rtl ? getWidth() - sideGap : Math.floor(sideGap));
        RsControl b = startButton;
        if (b != null && b.isVisible()) {
            b.validate();
            b.setHeight(getHeight());
            b.setX(startX);
            b.setY((float) Math.floor((getHeight() / 2 - b.getHeight() / 2)));
            startX = (int) (startX + dirRtl * b.getWidth());
        }

        int titleX = rtl ? (int) getWidth() : 0;
        int endX = (int) (rtl ? 0 : getWidth());

        int n = endButtons.length;
        for (int i = 0; i < n; i++) {
            // Walks endButtons from last to first, so the overflow button takes the outer edge.
            // Example, left to right, width 400, both buttons 100 wide: overflow at 300, landscape
            // at 200, endX ends at 200. Right to left: overflow at 0, landscape at 100, endX ends
            // at 200.
            b = endButtons[n - 1 - i];
            if (b != null && b.isVisible()) {
                b.validate();
                b.setHeight(getHeight());
                if (!rtl) endX = (int) (endX - b.getWidth());
                b.setX(endX);
                if (rtl) endX = (int) (endX + b.getWidth());
                endX = (int) (endX - defaultSpace * dirRtl);
                b.setY(0);
            }
        }

        RsControl t = myTitle;
        if (t != null) {
            t.validate();
            // The title gets the distance between its edge and the last end button, 200 in the
            // example above for either direction.
            int w = Math.abs(endX - titleX);
            t.setWidth(w);
            if (t instanceof LocationButton) {
                LocationButton button = (LocationButton) t;
                TextField txt = button.txt;
                // Text max width is the title width minus left padding, minus the search icon if
                // present, minus the visible geolocation icon and a 16dp gap.
                float maxw = w - button.getPaddingLeft();
                if (button.searchIcon != null) {
                    maxw -= button.searchIcon.getWidth();
                }
                txt.setMaxWidth((button.geoLocationIcon.isVisible()) ? maxw - (button.geoLocationIcon.getWidth() + 16 * density) : maxw);
            }
            t.setHeight(getHeight());
            // Validated again after resizing, so the new height is used when centering vertically.
            t.validate();
            t.setX(titleX);
            t.setY((float) Math.floor(getHeight() / 2 - t.getHeight() / 2));
        }

    }

    @Override
    public void setInteractive(boolean value) {
        // Spreads the flag to the start button and to every end button.
        super.setInteractive(value);
        if (startButton != null) {
            startButton.setInteractive(value);
        }
        int n = endButtons.length;
        for (int i = 0; i < n; i++) {
            RsButton b = endButtons[i];
            b.setInteractive(value);
        }
    }

    public void setBackgroundSkin(DisplayObject bg) {
        if (myBackgroundSkin != null) {
            removeChild(myBackgroundSkin);
        }
        myBackgroundSkin = bg;
        // Inserted at index 0 so it draws behind the buttons and the title; any earlier skin is
        // removed first.
        addChildAt(bg, 0);
        invalidate();
    }

    public void setTitle(RsControl title) {
        // A second title is rejected with a severe log and the first one stays.
        if (myTitle != null) {
            D.severe("title is already added");
            return;
        }
        myTitle = title;
        addChild(title);
        invalidate();
    }

    public RsControl getTitle() {
        return myTitle;
    }
}
