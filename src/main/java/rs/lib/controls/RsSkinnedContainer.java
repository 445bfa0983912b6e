package rs.lib.controls;

import rs.lib.DeviceProfile;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Quad;
import rs.lib.pixi.RsMotionEvent;

/**
 * Control made of a content and a skin behind it (an AlphaSkin unless set), both sized to the content
 * unless a size is set.
 * In buttonMode it shows itself pressed while a touch that started on it stays over it.
 */
public class RsSkinnedContainer extends RsControl {
    public boolean buttonMode;
    /** Content at the right edge in a right-to-left locale. */
    public boolean supportsRtl;
    /**
     * Its touches go on to the interactive parents too; one dragged further than
     * DeviceProfile.dragThreshold is then theirs (a swipe) and no longer over this control.
     */
    public boolean touchTransparent;

    protected DisplayObject myContent;
    protected DisplayObject mySkin;
    protected boolean myIsPressed;
    private boolean myIsDragged;
    private float myDownX;
    private float myDownY;

    private final EventListener onButtonMotion = new EventListener() {
        @Override
        public void onEvent(Event e) {
            RsMotionEvent me = (RsMotionEvent) e;
            me.transparent = touchTransparent;
            if (me.isDown()) {
                myIsDragged = false;
                myDownX = me.getX();
                myDownY = me.getY();
            } else if (touchTransparent && Math.hypot(me.getX() - myDownX, me.getY() - myDownY) > DeviceProfile.dragThreshold) {
                myIsDragged = true;
            }
            if (!buttonMode) return;
            if (me.isDown()) setPressed(true);
            else if (me.isMove()) setPressed(isHit());
            else setPressed(false);
        }
    };

    public RsSkinnedContainer(DisplayObject content) {
        myContent = content;
        if (content != null) addChild(content);
        setDefaultSkin(new AlphaSkin(new Quad()));
        onMotion.add(onButtonMotion);
    }

    public DisplayObject getContent() {
        return myContent;
    }

    public DisplayObject getDefaultSkin() {
        return mySkin;
    }

    /**
     * null for no skin.
     */
    public void setDefaultSkin(DisplayObject skin) {
        if (mySkin == skin) return;
        if (mySkin != null) removeChild(mySkin);
        mySkin = skin;
        if (skin != null) addChildAt(skin, 0);
        invalidate();
    }

    public boolean isPressed() {
        return myIsPressed;
    }

    public void setPressed(boolean value) {
        if (myIsPressed == value) return;
        myIsPressed = value;
        if (mySkin instanceof AlphaSkin) ((AlphaSkin) mySkin).setPressed(value);
    }

    /**
     * Whether the last touch is over this control and not a drag passed on to the parents.
     */
    public boolean isHit() {
        return myHit && !myIsDragged;
    }

    @Override
    protected void doLayout() {
        float cw = myContent == null ? 0 : DisplayUtil.hackGetWidth(myContent);
        float ch = myContent == null ? 0 : DisplayUtil.hackGetHeight(myContent);
        float w = Float.isNaN(myExplicitWidth) ? cw : myExplicitWidth;
        float h = Float.isNaN(myExplicitHeight) ? ch : myExplicitHeight;
        if (myContent != null) {
            myContent.setX(supportsRtl && RsLocale.rtl ? w - cw : 0);
            myContent.setY((float) Math.floor((h - ch) / 2));
        }
        layoutSkin(w, h);
        setSizeInternal(w, h);
    }

    protected void layoutSkin(float w, float h) {
        if (mySkin == null) return;
        DisplayUtil.hackSetSize(mySkin, w, h);
        if (mySkin instanceof RsControl) ((RsControl) mySkin).validate();
    }
}
