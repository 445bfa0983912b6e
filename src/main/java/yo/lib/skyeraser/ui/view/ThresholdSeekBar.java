/*
 * A horizontal compound view that shows a seek bar running from 0 to MAX_THRESHOLD next to a text
 * label with the current value. The track and thumb are tinted with the bottom-bar icon colour.
 * The label follows every progress change. The registered listener is told only about changes made
 * by the user, so setValue updates the bar and label without a callback.
 */
package yo.lib.skyeraser.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import yo.lib.R;

public class ThresholdSeekBar extends LinearLayout{
    private SeekBar myThresholdBar;
    private boolean myIsSelfChange;
    public static final int MAX_THRESHOLD = 100;
    private OnThresholdChangeListener myThresholdChangeListener;

    public interface OnThresholdChangeListener{
        void onThresholdChanged(int threshold);
    }

    public ThresholdSeekBar(Context context) {
        super(context);
        init();
    }

    public ThresholdSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThresholdSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.magic_wand_theshold_seekbar, this, true);
        myThresholdBar = (SeekBar) findViewById(R.id.seek_bar);
        int tintColor = ContextCompat.getColor(getContext(),
                R.color.sky_eraser_bottom_bar_icon_tint);
        // SRC_IN replaces the drawables' colours with the tint while keeping their alpha shape.
        myThresholdBar.getIndeterminateDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        myThresholdBar.getProgressDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        // Wrapping with DrawableCompat lets the tint apply on older platform versions too.
        Drawable thumbDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.ic_threshold_thumb_circle));
        DrawableCompat.setTint(thumbDrawable, ContextCompat.getColor(getContext(),
                R.color.sky_eraser_bottom_bar_icon_tint));
        myThresholdBar.setThumb(thumbDrawable);
        // Sets the range to 0 to 100.
        myThresholdBar.setMax(MAX_THRESHOLD);
        myThresholdBar.setIndeterminate(false);
        final TextView tvSeekBarValue = (TextView) findViewById(R.id.seek_bar_value);
        myThresholdBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                tvSeekBarValue.setText(Integer.toString(i));
                if(b) {
                    if (myThresholdChangeListener != null) {
                        myThresholdChangeListener.onThresholdChanged(i);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setThresholdChangeListener(OnThresholdChangeListener thresholdChangeListener){
        myThresholdChangeListener = thresholdChangeListener;
    }

    /**
     * The SeekBar clamps values outside 0 to MAX_THRESHOLD. A value equal to the current progress
     * fires no change, so the label is not rewritten.
     */
    public void setValue(int value){
        myThresholdBar.setProgress(value);
    }
}
