/*
 * Helpers over the display tree: showing or hiding a child by a flag, finding a descendant by a
 * slash path, mapping points through an object's world transform, and measuring. Bounds are
 * gathered by walking the visible descendants and composing each child's local matrix onto its
 * parent's. The width and height helpers ask controls, sprites, text fields and stages directly,
 * and fall back to these bounds otherwise. createFingerHitArea reuses the same matrices to grow a
 * touch area.
 */
package rs.lib.display;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsControl;
import rs.lib.font.TextField;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;
import rs.lib.pixi.Quad;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;

/**
 * Display list helpers: nesting by a flag, lookup by name path, coordinate conversion and sizes.
 */
public class DisplayUtil {
    private static final float FINGER_DP = 48;

    /**
     * Adds the child when show is true and it is not there yet, removes it when show is false.
     */
    public static void nest(DisplayObjectContainer parent, DisplayObject child, boolean show) {
        nest(parent, child, show, -1);
    }

    public static void nest(DisplayObjectContainer parent, DisplayObject child, boolean show, int index) {
        if (show) {
            // A child already in this parent is not moved, even when index differs from its place.
            if (child.parent == parent) return;
            if (index == -1) parent.addChild(child);
            else parent.addChildAt(child, index);
        } else if (child.parent == parent) {
            // Removing only when the parent matches leaves a child of another container untouched.
            parent.removeChild(child);
        }
    }

    /**
     * Follows the names of a path like "a/b/c" down from root; null when a step is missing.
     */
    public static DisplayObject findDisplayObject(DisplayObjectContainer root, String path) {
        DisplayObject dob = root;
        String[] names = path.split("/");
        for (int i = 0; i < names.length; i++) {
            if (!(dob instanceof DisplayObjectContainer)) return null;
            dob = ((DisplayObjectContainer) dob).getChildByName(names[i]);
            if (dob == null) return null;
        }
        return dob;
    }

    public static void localToGlobal(DisplayObject dob, Point local, Point global) {
        // The matrix is read as [a, b, tx, c, d, ty], giving x' = a*x + b*y + tx and y' = c*x +
        // d*y + ty.
        float[] m = dob.getWorldTransform();
        float x = local.x;
        float y = local.y;
        global.x = m[0] * x + m[1] * y + m[2];
        global.y = m[3] * x + m[4] * y + m[5];
    }

    public static void globalToLocal(DisplayObject dob, Point global, Point local) {
        float[] m = dob.getWorldTransform();
        // Undoes the translation first, then applies the inverse of the 2x2 part, one over its
        // determinant. For a pure scale of 2, a global offset of 10 maps back to 5.
        float id = 1f / (m[0] * m[4] - m[1] * m[3]);
        float x = global.x - m[2];
        float y = global.y - m[5];
        local.x = (m[4] * x - m[1] * y) * id;
        local.y = (m[0] * y - m[3] * x) * id;
    }

    /**
     * Size of the object with its visible descendants, in its parent's scale.
     */
    public static void findSize(DisplayObject dob, Point out) {
        Rectangle r = findBounds(dob);
        out.x = r == null ? 0 : r.width;
        out.y = r == null ? 0 : r.height;
    }

    /**
     * Bounds of the object with its visible descendants in its parent's coordinates, null if empty.
     */
    public static Rectangle findBounds(DisplayObject dob) {
        // Starts inverted, with min at MAX_VALUE and max at -MAX_VALUE, so the first corner sets
        // all four; a box that nothing touched shows up as min x above max x.
        float[] b = new float[] {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        // The object's own local matrix is applied, so the result is in its parent's coordinates
        // rather than its own.
        addBounds(dob, localMatrix(dob), b);
        if (b[0] > b[2]) return null;
        return new Rectangle(b[0], b[1], b[2] - b[0], b[3] - b[1]);
    }

    private static void addBounds(DisplayObject dob, float[] m, float[] b) {
        float w = 0;
        float h = 0;
        // Only these types, and sprites with a texture, have an own size; any other object counts
        // only through its children.
        if (dob instanceof Quad) {
            w = ((Quad) dob).getWidth();
            h = ((Quad) dob).getHeight();
        } else if (dob instanceof Sprite && ((Sprite) dob).getTexture() != null) {
            w = ((Sprite) dob).getTexture().getFrame().width;
            h = ((Sprite) dob).getTexture().getFrame().height;
        } else if (dob instanceof TextField) {
            w = ((TextField) dob).getWidth();
            h = ((TextField) dob).getHeight();
        } else if (dob instanceof RsControl) {
            w = ((RsControl) dob).getWidth();
            h = ((RsControl) dob).getHeight();
        }
        // An object with zero width and height adds no point, so an empty container does not pull
        // the bounds to its origin.
        if (w != 0 || h != 0) {
            float[] xs = new float[] {0, w, 0, w};
            float[] ys = new float[] {0, 0, h, h};
            for (int i = 0; i < 4; i++) {
                float x = m[0] * xs[i] + m[1] * ys[i] + m[2];
                float y = m[3] * xs[i] + m[4] * ys[i] + m[5];
                b[0] = Math.min(b[0], x);
                b[1] = Math.min(b[1], y);
                b[2] = Math.max(b[2], x);
                b[3] = Math.max(b[3], y);
            }
        }
        if (!(dob instanceof DisplayObjectContainer)) return;
        DisplayObjectContainer c = (DisplayObjectContainer) dob;
        for (int i = 0; i < c.children.size(); i++) {
            DisplayObject child = c.children.get(i);
            if (!child.isVisible()) continue;
            float[] l = localMatrix(child);
            // Composes the parent matrix m with the child's l as m times l, so the child's corners
            // land in the same space as the root's parent.
            addBounds(child, new float[] {
                    m[0] * l[0] + m[1] * l[3], m[0] * l[1] + m[1] * l[4], m[0] * l[2] + m[1] * l[5] + m[2],
                    m[3] * l[0] + m[4] * l[3], m[3] * l[1] + m[4] * l[4], m[3] * l[2] + m[4] * l[5] + m[5]}, b);
        }
    }

    /**
     * The object's own transform [a, b, tx, c, d, ty], as in DisplayObject.getWorldTransform().
     */
    private static float[] localMatrix(DisplayObject dob) {
        float cos = (float) Math.cos(dob.getRotation());
        float sin = (float) Math.sin(dob.getRotation());
        float a = cos * dob.getScaleX();
        float b = -sin * dob.getScaleY();
        float c = sin * dob.getScaleX();
        float d = cos * dob.getScaleY();
        // Subtracting the transformed pivot puts the pivot point at x, y: with scale 2 and pivot
        // 5, x 10 puts the local origin at 0.
        return new float[] {a, b, dob.getX() - (a * dob.getPivotX() + b * dob.getPivotY()),
                c, d, dob.getY() - (c * dob.getPivotX() + d * dob.getPivotY())};
    }

    public static float hackGetWidth(DisplayObject dob) {
        if (dob instanceof RsControl) {
            ((RsControl) dob).validate();
            return ((RsControl) dob).getWidth();
        }
        if (dob instanceof Sprite) return ((Sprite) dob).getWidth();
        if (dob instanceof TextField) return ((TextField) dob).getWidth();
        if (dob instanceof Stage) return ((Stage) dob).getWidth();
        Rectangle r = findBounds(dob);
        return r == null ? 0 : r.width;
    }

    public static float hackGetHeight(DisplayObject dob) {
        if (dob instanceof RsControl) {
            ((RsControl) dob).validate();
            return ((RsControl) dob).getHeight();
        }
        if (dob instanceof Sprite) return ((Sprite) dob).getHeight();
        if (dob instanceof TextField) return ((TextField) dob).getHeight();
        if (dob instanceof Stage) return ((Stage) dob).getHeight();
        Rectangle r = findBounds(dob);
        return r == null ? 0 : r.height;
    }

    /**
     * Sizes a control or quad, or scales a sprite to the size.
     */
    public static void hackSetSize(DisplayObject dob, float width, float height) {
        if (dob instanceof RsControl) {
            ((RsControl) dob).setSize(width, height);
        } else if (dob instanceof Quad) {
            ((Quad) dob).setSize(width, height);
        } else if (dob instanceof Sprite && ((Sprite) dob).getTexture() != null) {
            Rectangle f = ((Sprite) dob).getTexture().getFrame();
            // A sprite keeps its texture and is scaled instead: a frame 50 wide set to width 100
            // gets scaleX 2.
            dob.setScaleX(width / f.width);
            dob.setScaleY(height / f.height);
        }
    }

    /**
     * The container's bounds in its own coordinates, grown around their centre to at least a
     * finger's size (48 dp).
     */
    public static Rectangle createFingerHitArea(DisplayObjectContainer container) {
        // Absolute scales let sizes in parent units be divided back into the container's own
        // units, even when it is mirrored.
        float sx = Math.abs(container.getScaleX());
        float sy = Math.abs(container.getScaleY());
        Rectangle r = findBounds(container);
        if (r == null) r = new Rectangle(container.getX(), container.getY(), 0, 0);
        // back to the container's own coordinates
        float[] m = localMatrix(container);
        float id = 1f / (m[0] * m[4] - m[1] * m[3]);
        // The bounds centre is taken from parent coordinates into the container's own by inverting
        // its local matrix, as in globalToLocal.
        float cx = r.x + r.width / 2 - m[2];
        float cy = r.y + r.height / 2 - m[5];
        float lx = (m[4] * cx - m[1] * cy) * id;
        float ly = (m[0] * cy - m[3] * cx) * id;
        // Density scales the 48 dp; a NaN density counts as 1.
        float finger = FINGER_DP * (Float.isNaN(DeviceProfile.density) ? 1 : DeviceProfile.density);
        // Both the bounds size and the finger size are divided by the scale, so with density 2 and
        // scale 0.5 the minimum is 192 local units.
        float w = Math.max(r.width / sx, finger / sx);
        float h = Math.max(r.height / sy, finger / sy);
        return new Rectangle(lx - w / 2, ly - h / 2, w, h);
    }
}
