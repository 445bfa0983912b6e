/*
 * Touches arrive on onMotion as RsMotionEvents. A down presses the button, a move presses or
 * releases it as the finger enters or leaves, and any other event releases it. Only an up that is
 * still pressed and over the button fires onAction. Changes to icon, label, padding, scheme ids
 * and HUD conflict all call invalidate(); the layout then measures, centres and recolours icon and
 * label, restyles the skin and sizes the skin and itself.
 */
package rs.lib.controls;

import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.font.FontStyle;
import rs.lib.font.TextField;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;
import rs.lib.pixi.Quad;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;

/**
 * Push button: an optional icon and label in a row inside the paddings, on an AlphaSkin. onAction
 * fires when a touch that started on it ends over it. A touchTransparent button lets its touches go
 * on to the interactive parents too.
 */
public class RsButton extends RsSkinnedContainer {
    public final Signal onAction = new Signal();

    private Sprite myIcon;
    private TextField myLabel;
    private float myPaddingLeft;
    private float myPaddingRight;
    private float myPaddingTop;
    private float myPaddingBottom;
    private String myAlphaSchemeId;
    private String myColorSchemeId;
    private HudReadConflict myHudReadConflict;
    private final Point myTempPoint = new Point();

    private final EventListener onButtonMotion = new EventListener() {
        @Override
        public void onEvent(Event e) {
            RsMotionEvent me = (RsMotionEvent) e;
            if (me.isDown()) {
                setPressed(true);
            } else if (me.isMove()) {
                // The pressed state follows whether the touch is over the button now, so dragging
                // off and back on restores the press.
                if (myIsPressed != isHit()) setPressed(isHit());
            } else {
                // Read before setPressed(false) clears the pressed flag; an end event that is not
                // an up releases without an action.
                boolean isAction = me.isUp() && myIsPressed && isHit();
                setPressed(false);
                if (isAction) onAction.dispatch(null);
            }
        }
    };

    private final EventListener onLookChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            invalidate();
        }
    };

    public RsButton() {
        // The content is a plain container for icon and label; the casts in setDefaultIcon and
        // requestLabel rely on it.
        super(new DisplayObjectContainer());
        setDefaultSkin(new AlphaSkin(new Quad()));
        setInteractive(true);
        onMotion.add(onButtonMotion);
    }

    public void setDefaultIcon(Sprite icon) {
        DisplayObjectContainer c = (DisplayObjectContainer) myContent;
        if (myIcon != null) c.removeChild(myIcon);
        myIcon = icon;
        // Index 0 keeps the icon below the label.
        if (icon != null) c.addChildAt(icon, 0);
        invalidate();
    }

    /**
     * The label, made on the first call in the theme's medium font.
     */
    public TextField requestLabel() {
        if (myLabel == null) {
            // Off stage the theme comes from the thread's stage. With no stage at all the fallback
            // style is 32 px, since dpiScale is then 1.
            Stage s = stage != null ? stage : Stage.getThreadInstance();
            RsTheme theme = s == null ? null : s.getUiManager().theme;
            float dpiScale = s == null ? 1 : s.getUiManager().dpiScale;
            myLabel = new TextField(theme != null ? theme.getMediumFontStyle() : new FontStyle(32 * dpiScale, false));
            ((DisplayObjectContainer) myContent).addChild(myLabel);
            invalidate();
        }
        return myLabel;
    }

    /**
     * Also creates the label on first use.
     */
    public TextField getLabel() {
        return requestLabel();
    }

    public void setPaddingLeft(float value) {
        myPaddingLeft = value;
        invalidate();
    }

    public void setPaddingRight(float value) {
        myPaddingRight = value;
        invalidate();
    }

    public void setPaddingTop(float value) {
        myPaddingTop = value;
        invalidate();
    }

    public void setPaddingBottom(float value) {
        myPaddingBottom = value;
        invalidate();
    }

    /**
     * Scheme id of the icon and label alpha.
     */
    public void setAlphaSchemeId(String id) {
        myAlphaSchemeId = id;
        invalidate();
    }

    /**
     * Scheme id of the label colour.
     */
    public void setColorSchemeId(String id) {
        myColorSchemeId = id;
        invalidate();
    }

    /**
     * Where the HUD line crosses the button, its skin turns to the dark background for readable text.
     */
    public void setHudReadConflict(HudReadConflict conflict) {
        // Moving the listener from the old conflict to the new one keeps a single subscription;
        // doDispose passes null to unsubscribe.
        if (myHudReadConflict != null) myHudReadConflict.onChange.remove(onLookChange);
        myHudReadConflict = conflict;
        if (conflict != null) conflict.onChange.add(onLookChange);
        invalidate();
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        // Scheme changes only invalidate, so the next validation redraws with the new scheme
        // values.
        stage.getUiManager().onSchemeChange.add(onLookChange);
    }

    @Override
    protected void doStageRemoved() {
        stage.getUiManager().onSchemeChange.remove(onLookChange);
    }

    @Override
    protected void doDispose() {
        setHudReadConflict(null);
    }

    @Override
    protected void doLayout() {
        // A hidden icon or label takes no space, but it is still positioned below.
        float iw = myIcon == null || !myIcon.isVisible() ? 0 : myIcon.getWidth();
        float ih = myIcon == null || !myIcon.isVisible() ? 0 : myIcon.getHeight();
        float lw = myLabel == null || !myLabel.isVisible() ? 0 : myLabel.getWidth();
        float lh = myLabel == null || !myLabel.isVisible() ? 0 : myLabel.getHeight();
        float cw = iw + lw;
        float ch = Math.max(ih, lh);
        // NaN means no explicit size. With paddings 10 and 10, a 24 wide icon and a 60 wide label,
        // the width is 104.
        float w = Float.isNaN(myExplicitWidth) ? myPaddingLeft + cw + myPaddingRight : myExplicitWidth;
        float h = Float.isNaN(myExplicitHeight) ? myPaddingTop + ch + myPaddingBottom : myExplicitHeight;
        // The row is centred in the padded width and floored to whole pixels. With width 200,
        // paddings 10 and 10 and content 84, x = floor(10 + 96/2) = 58.
        float x = (float) Math.floor(myPaddingLeft + (w - myPaddingLeft - myPaddingRight - cw) / 2);
        float top = myPaddingTop;
        float space = h - myPaddingTop - myPaddingBottom;
        if (myIcon != null) {
            myIcon.setX(x);
            // Icon and label are each centred vertically in the padded height, independently of
            // each other.
            myIcon.setY((float) Math.floor(top + (space - ih) / 2));
        }
        if (myLabel != null) {
            myLabel.setX(x + iw);
            myLabel.setY((float) Math.floor(top + (space - lh) / 2));
        }
        // Needs the final height h to place the bottom edge for the HUD test.
        updateLook(h);
        layoutSkin(w, h);
        // Returns early when the size is unchanged. Otherwise its invalidate() is ignored because
        // validate() is running, but the parent control and onResize are still told.
        setSizeInternal(w, h);
    }

    private void updateLook(float h) {
        UiManager ui = stage == null ? null : stage.getUiManager();
        // Off stage nothing is recoloured.
        if (ui == null) return;
        // Without an alpha id, icon and label are fully opaque; without a colour id the label
        // keeps its colour.
        float alpha = myAlphaSchemeId == null ? 1 : ui.getSchemeFloat(myAlphaSchemeId);
        if (myIcon != null) myIcon.setAlpha(alpha);
        if (myLabel != null) {
            myLabel.setAlpha(alpha);
            if (myColorSchemeId != null) myLabel.setColor(ui.getSchemeInt(myColorSchemeId));
        }
        if (myHudReadConflict != null && mySkin instanceof AlphaSkin) {
            // The bottom-left corner (0, h) is turned into stage coordinates in place, reusing one
            // Point.
            myTempPoint.x = 0;
            myTempPoint.y = h;
            DisplayUtil.localToGlobal(this, myTempPoint, myTempPoint);
            boolean conflict = myHudReadConflict.isConflict(myTempPoint.y);
            AlphaSkin skin = (AlphaSkin) mySkin;
            // Across the line the skin gets the backgroundAlpha and darkBackgroundColor ids.
            // Otherwise both are null, which makes the AlphaSkin invisible.
            skin.setAlphaSchemeId(conflict ? "backgroundAlpha" : null);
            skin.setColorSchemeId(conflict ? "darkBackgroundColor" : null);
        }
    }
}
