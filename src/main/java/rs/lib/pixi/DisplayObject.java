package rs.lib.pixi;

import rs.lib.color.CtvUtil;

/**
 * Node of the display list: transform, visibility, alpha, colour and hit area. The world transform
 * is [a, b, tx, c, d, ty]: world = (a*x + b*y + tx, c*x + d*y + ty).
 */
public class DisplayObject {
    public String name;
    public DisplayObjectContainer parent;
    /** The stage this object is on, null while it is off stage. */
    public Stage stage;
    public Rectangle hitArea;
    public float pseudoZ;

    protected float myX;
    protected float myY;
    protected float myScaleX = 1;
    protected float myScaleY = 1;
    protected float myPivotX;
    protected float myPivotY;
    protected float myRotation;
    protected float myAlpha = 1;
    protected boolean myIsVisible = true;
    protected int myColor = 0xffffff;
    protected boolean myIsDisposed;
    private float[] myColorTransform;
    private final float[] myWorldTransform = new float[6];

    public void dispose() {
        if (myIsDisposed) return;
        myIsDisposed = true;
        doDispose();
    }

    protected void doDispose() {
    }

    public boolean isDisposed() {
        return myIsDisposed;
    }

    /**
     * Called by the parent when this object joins (stage != null) or leaves the stage.
     */
    void setStage(Stage s) {
        if (stage == s) return;
        if (stage != null) {
            doStageRemoved();
            stage = null;
        }
        stage = s;
        if (s != null) doStageAdded();
    }

    /**
     * stage is set when this runs.
     */
    protected void doStageAdded() {
    }

    /**
     * stage is still set when this runs.
     */
    protected void doStageRemoved() {
    }

    public float[] getWorldTransform() {
        float cos = (float) Math.cos(myRotation);
        float sin = (float) Math.sin(myRotation);
        float a = cos * myScaleX;
        float b = -sin * myScaleY;
        float c = sin * myScaleX;
        float d = cos * myScaleY;
        float tx = myX - (a * myPivotX + b * myPivotY);
        float ty = myY - (c * myPivotX + d * myPivotY);
        float[] w = myWorldTransform;
        if (parent == null) {
            w[0] = a;
            w[1] = b;
            w[2] = tx;
            w[3] = c;
            w[4] = d;
            w[5] = ty;
            return w;
        }
        float[] p = parent.getWorldTransform();
        w[0] = p[0] * a + p[1] * c;
        w[1] = p[0] * b + p[1] * d;
        w[2] = p[0] * tx + p[1] * ty + p[2];
        w[3] = p[3] * a + p[4] * c;
        w[4] = p[3] * b + p[4] * d;
        w[5] = p[3] * tx + p[4] * ty + p[5];
        return w;
    }

    /**
     * Hit test in local coordinates: the hit area when there is one.
     */
    public boolean hitTest(float x, float y) {
        return hitArea != null && hitArea.contains(x, y);
    }

    public float getWorldAlpha() {
        return parent == null ? myAlpha : myAlpha * parent.getWorldAlpha();
    }

    public boolean isWorldVisible() {
        return myIsVisible && (parent == null || parent.isWorldVisible());
    }

    public float getX() {
        return myX;
    }

    public void setX(float value) {
        myX = value;
    }

    public float getY() {
        return myY;
    }

    public void setY(float value) {
        myY = value;
    }

    public float getScaleX() {
        return myScaleX;
    }

    public void setScaleX(float value) {
        myScaleX = value;
    }

    public float getScaleY() {
        return myScaleY;
    }

    public void setScaleY(float value) {
        myScaleY = value;
    }

    public void setScale(float value) {
        setScaleX(value);
        setScaleY(value);
    }

    public float getPivotX() {
        return myPivotX;
    }

    public void setPivotX(float value) {
        myPivotX = value;
    }

    public float getPivotY() {
        return myPivotY;
    }

    public void setPivotY(float value) {
        myPivotY = value;
    }

    public float getRotation() {
        return myRotation;
    }

    /**
     * Radians.
     */
    public void setRotation(float value) {
        myRotation = value;
    }

    public float getAlpha() {
        return myAlpha;
    }

    public void setAlpha(float value) {
        myAlpha = value;
    }

    public boolean isVisible() {
        return myIsVisible;
    }

    public void setVisible(boolean value) {
        myIsVisible = value;
    }

    public int getColor() {
        return myColor;
    }

    /**
     * Tint, 0xRRGGBB.
     */
    public void setColor(int value) {
        myColor = value & 0xffffff;
    }

    public float[] getColorTransform() {
        return myColorTransform;
    }

    /**
     * The own colour transform vector, made on the first call; change it, then applyColorTransform().
     */
    public float[] requestColorTransform() {
        if (myColorTransform == null) myColorTransform = CtvUtil.createVector();
        return myColorTransform;
    }

    /**
     * Copies the given vector (callers pass shared scratch vectors); null removes the transform.
     */
    public void setColorTransform(float[] ctv) {
        if (ctv == null) {
            myColorTransform = null;
        } else {
            if (myColorTransform == null || myColorTransform.length != ctv.length) myColorTransform = new float[ctv.length];
            System.arraycopy(ctv, 0, myColorTransform, 0, ctv.length);
        }
        applyColorTransform();
    }

    /**
     * Lights the object with a colour: a colour transform made from the rgb value.
     */
    public void setColorLight(int rgb) {
        CtvUtil.colorLightTransform(requestColorTransform(), rgb);
        applyColorTransform();
    }

    /**
     * Commits a transform changed in place through requestColorTransform(). The drawing stand-in
     * reads getColorTransform() on every frame, so nothing is cached here.
     */
    public void applyColorTransform() {
    }
}
