/*
 * A vertical notification panel that inflates its content into itself and uses a frame drawable as
 * its background. The frame comes in two tints, one for the default look and one for the
 * highlighted look, and two methods swap between them. The panel intercepts every touch, so its
 * child views never receive touches.
 */
package yo.lib.skyeraser.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import yo.lib.R;

public class TransientNotification extends LinearLayout implements View.OnTouchListener {

    private Drawable myDefaultDrawable;
    private Drawable myHighlightedDrawable;

    public TransientNotification(Context context) {
        super(context);
        init();
    }

    public TransientNotification(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TransientNotification(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.transient_notification, this, true);
        setOnTouchListener(this);
        Drawable frameDrawable = ContextCompat.getDrawable(getContext(), R.drawable.toast_frame_no_color);
        // Each copy is made from the constant state, so tinting one leaves the other and the
        // shared resource drawable unchanged.
        myDefaultDrawable = DrawableCompat.wrap(frameDrawable.getConstantState().newDrawable());
        // Both tints are fully opaque ARGB values.
        DrawableCompat.setTint(myDefaultDrawable, 0xFF555555);
        myHighlightedDrawable = DrawableCompat.wrap(frameDrawable.getConstantState().newDrawable());
        DrawableCompat.setTint(myHighlightedDrawable, 0xFF4E0C14);
        ViewCompat.setBackground(this, myDefaultDrawable);
    }

    /**
     * Returning true takes every touch stream away from the children and hands it to this view.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Returning false does not consume the event, so the view's own onTouchEvent still runs after
     * this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Swaps in the highlighted frame; setDefaultBackground restores the default one.
     */
    public void setHightlightBackground(){
        ViewCompat.setBackground(this, myHighlightedDrawable);
    }

    public void setDefaultBackground(){
        ViewCompat.setBackground(this, myDefaultDrawable);
    }
}
