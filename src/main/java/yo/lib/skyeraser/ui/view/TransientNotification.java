package yo.lib.skyeraser.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.c.d;
import android.support.v4.d.a.a_2;
import android.support.v4.view.af;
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
        Drawable frameDrawable = d.a(getContext(), R.drawable.toast_frame_no_color);
        // Each drawable comes from its own newDrawable(), so tinting one does not recolour the
        // other.
        myDefaultDrawable = a_2.f(frameDrawable.getConstantState().newDrawable());
        a_2.a(myDefaultDrawable, 0xFF555555);
        myHighlightedDrawable = a_2.f(frameDrawable.getConstantState().newDrawable());
        a_2.a(myHighlightedDrawable, 0xFF4E0C14);
        // The default drawable is applied first; the two setters below switch between the prepared
        // drawables without creating new ones.
        af.a(this, myDefaultDrawable);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepts, so child views never receive touch events.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event to this view's onTouchEvent.
        return false;
    }

    public void setHightlightBackground(){
        af.a(this, myHighlightedDrawable);
    }

    public void setDefaultBackground(){
        af.a(this, myDefaultDrawable);
    }
}
