/*
 * A compound button built as a vertical, centred LinearLayout that inflates an image view and a
 * caption into itself. Each constructor runs init, so both children exist before any setter is
 * called. The setters change the image, the caption and the enabled state.
 */
package yo.lib.skyeraser.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import yo.lib.R;

public class BottomBarButton extends LinearLayout{

    private ImageView myImageView;
    private TextView myCaption;

    public BottomBarButton(Context context) {
        super(context);
        init();
    }

    public BottomBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomBarButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflating with attachToRoot true adds the layout's views directly under this layout, so
     * findViewById can find them right away. Turning off child clipping lets children draw past
     * this view's bounds.
     */
    private void init() {
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bottom_bar_button, this, true);
        myImageView = (ImageView)findViewById(R.id.image);
        myCaption = (TextView)findViewById(R.id.caption);
        setClipChildren(false);
    }

    public void setButtonDrawable(Drawable drawable){
        myImageView.setImageDrawable(drawable);
    }

    /**
     * The cast requires the layout's image view to be an AppCompatImageView. The vector resource
     * is loaded with the current theme.
     */
    public void setButtonDrawable(int resource){
        ((AppCompatImageView)myImageView).setImageDrawable(VectorDrawableCompat.create(getContext().getResources(),
                resource, getContext().getTheme()));
    }

    /**
     * The enabled state is passed on to the image too, so the image's drawable state follows the
     * button's.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        myImageView.setEnabled(isEnabled);
    }

    /**
     * An empty or null caption makes the caption GONE, so it takes no space and the image stays
     * centred alone.
     */
    public void setCaption(String caption) {
        myCaption.setText(caption);
        myCaption.setVisibility(TextUtils.isEmpty(caption) ? GONE : VISIBLE);
    }
}
