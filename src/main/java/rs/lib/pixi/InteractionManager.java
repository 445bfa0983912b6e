/*
 * Routes Android touch events into a tree of display objects rooted at a Stage. On a down, or when
 * no press is stored, deepFindTarget searches the tree for the deepest container under the point.
 * The result is raised to its nearest interactive ancestor, and dispatchEvent walks up from there.
 * That container is kept in myPressedContainer, so later moves and ups go to it without a new
 * search. hitTest maps the world point into an object's local space through its inverted world
 * transform.
 */
package rs.lib.pixi;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

import rs.lib.controls.RsControl;

/**
 * From large scale item tree finds last one which contains event coordinates
 * After finding leaf on tree, dispatches event to all interactive parents of this leaf
 */
public class InteractionManager {
    private final Stage myStage;
    /**
     * Container that received the last down. Later events go to it until an up, pointer up or
     * cancel clears it; while it is null, even a move runs a fresh search.
     */
    private DisplayObjectContainer myPressedContainer = null;

    public InteractionManager(Stage stage){
        myStage = stage;
    }
    
    public void onTouchEvent(MotionEvent e, long timestamp) {
        int mask = MotionEventCompat.getActionMasked(e);
        switch (mask) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_CANCEL:
            RsMotionEvent rse = new RsMotionEvent(e, timestamp);
            // A new search runs on each down, and also for any other action when nothing is
            // pressed, e.g. a move that had no prior down.
            if (mask == MotionEvent.ACTION_DOWN || mask == MotionEvent.ACTION_POINTER_DOWN || myPressedContainer == null) {
                DisplayObjectContainer dobj = null;
                dobj = deepFindTarget(myStage, rse, false);
                // seek for the first interactive parent
                while(dobj != null && !dobj.isInteractive()){
                    dobj = dobj.parent;
                }
                if (dobj == null)
                    dobj = myStage;
                
                if (mask == MotionEvent.ACTION_DOWN || mask == MotionEvent.ACTION_POINTER_DOWN) {
                    myPressedContainer = dobj;
                    if (dobj != null)
                        dobj.myHit = true;
                }
                dispatchEvent(dobj != null ? dobj : myStage, rse);
            }
            else {
                // inject current store container into event and raise for this container and all it's parents 
                rse.target = myPressedContainer;
                dispatchEvent(myPressedContainer, rse);
                // check to clear stored container
                if(mask == MotionEvent.ACTION_UP || mask == MotionEvent.ACTION_CANCEL || mask == MotionEvent.ACTION_POINTER_UP)
                    myPressedContainer = null;
            }
            
            break;

        default:
            break;
        }
    }
    
    /**
     * Checks each object under this container is he has point 
     * 
     * @return deeper item in tree and under starting container which intersects event point or null
     */
    private DisplayObjectContainer deepFindTarget(DisplayObjectContainer on, RsMotionEvent point, boolean containerIsInteractive){
        // Children are scanned from the last index down, and the first container subtree that
        // yields a hit wins, so later children take precedence. Only container children are
        // searched, so a plain DisplayObject is never returned. An invisible container hides its
        // whole subtree.
        DisplayObjectContainer result = null;
        if(!on.isVisible())
            return result;
        
        for(int i = on.children.size()-1; i>=0; i--){
            DisplayObject dobj = on.getChildAt(i);
            if(dobj instanceof DisplayObjectContainer){
                DisplayObjectContainer dobjContainer = (DisplayObjectContainer)dobj;
                // The flag tells descendants they lie inside an interactive container. The stage
                // does not count, so a Sprite becomes a candidate only below a real interactive
                // container.
                result = deepFindTarget(dobjContainer, point, ((on.isInteractive() && on != myStage) || containerIsInteractive));
                if(result != null)
                    break;
            }
        }
        // The container itself is a candidate only after none of its children matched: when it is
        // interactive, or when it is a Sprite under an interactive ancestor.
        if(result == null && (on.isInteractive() || (containerIsInteractive && (on instanceof Sprite)))){
            if(hitTest(on, point.getX(), point.getY()))
                result = on;
        }
        
        return result;
    }
    
    private void dispatchEvent(DisplayObjectContainer child, RsMotionEvent e){
        DisplayObjectContainer dobj = child;
        
        // Walks from the given container toward the root, raising onMotion on each interactive
        // one. transparent is reset before each dispatch, so a listener must set it again at every
        // level to pass the event on to the next interactive parent.
        while(dobj != null){
            if(dobj.isInteractive()){
                e.transparent = false;
                e.target = dobj;
                // Records whether the point is still over this container or any of its
                // descendants, e.g. false once a move leaves the pressed container's area.
                dobj.myHit = deepHitTest(dobj, e.getX(), e.getY());
                dobj.onMotion.dispatch(e);
                if(!e.transparent)
                    break;
            }
            dobj = dobj.parent;
        }
    }
    
    private boolean hitTest(DisplayObject mo, float worldX, float worldY) {
        float ax, bx, cx, ay, by, cy, id;
        float[] worldTransform;
        
        boolean result = false;
        // Only objects with a hitArea, Sprites and RsControls can be hit; any other object reports
        // false.
        if (mo.hitArea != null || mo instanceof Sprite  || mo instanceof RsControl) {
            worldTransform = mo.getWorldTransform();
            ax = worldTransform[0];
            bx = worldTransform[1];
            cx = worldTransform[2];
            ay = worldTransform[3];
            by = worldTransform[4];
            cy = worldTransform[5];
            
            // Reciprocal of the determinant of the 2x2 part. For a zero-scale transform it is
            // infinite, and the local point becomes non-finite instead of raising an error.
            id = 1f / (ax * by + -bx * ay);
            
            // inverse of the world transform applied to the world point
            float localX = (bx * cy - by * cx) * id + (by * id * worldX - bx * id * worldY);
            // For a pure translation (ax=1, by=1, bx=ay=0, cx=10, cy=20), id is 1 and the world
            // point (15, 25) maps to local (5, 5).
            float localY = (ax * -cy + cx * ay) * id + (ax * id * worldY - ay * id * worldX);
            
            result = mo.hitTest(localX, localY);
        }
        
        return result;
    }

    /**
     * Hits if the object or any visible descendant passes hitTest. The object is checked first,
     * then its children from index 0, and the search stops at the first hit; invisible subtrees
     * report false.
     */
    private boolean deepHitTest(DisplayObject mo, float x, float y){
        boolean ret = false;
        if(mo == null || !mo.isVisible())
            return ret;
        
        ret = hitTest(mo, x, y);
        if(ret)
            return ret;
        
        if(!(mo instanceof DisplayObjectContainer))
            return ret;
        
        DisplayObjectContainer moc = (DisplayObjectContainer) mo;
        int n = moc.children.size();
        for(int i = 0; i < n; i++){
            ret = deepHitTest(moc.getChildAt(i), x, y);
            if(ret)
                return ret;
        }
        
        return ret;
    }

}
