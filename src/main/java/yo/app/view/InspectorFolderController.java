/*
 * Keeps the folder's open phase in the InspectorFolder view itself. A manual morph lets the HUD
 * swipe set the phase directly. An animated morph runs an ObjectAnimator on the "morphingPhase"
 * property, which goes through getMorphingPhase and setMorphingPhase. myIsMorphing is true from
 * either start call until finishManualMorphing. Only one animator is kept, and it is cleared
 * before it is cancelled, so late end callbacks can be told apart.
 */
package yo.app.view;

import rs.lib.animator.Animator;
import rs.lib.animator.ObjectAnimator;
import rs.lib.controls.RsControl;

import yo.app.view.screen.AppScreen;
import yo.host.model.options.OptionsInspector;
import yo.lib.ui.TemperatureIndicator;
import yo.lib.ui.inspector.InspectorFolder;

/**
 * Owns the inspector folder and its morph between closed (0) and open (1): followed by hand during
 * a HUD swipe, or animated to an end.
 */
public class InspectorFolderController {
    private AppScreen myHost;
    private InspectorFolder myView;
    private TemperatureIndicator myIndicator;
    private boolean myIsMorphing;
    private ObjectAnimator myAnimator;

    public InspectorFolderController(AppScreen host) {
        myHost = host;
    }

    public InspectorFolder createView(RsControl inspector, TemperatureIndicator indicator) {
        myIndicator = indicator;
        myView = new InspectorFolder(inspector, indicator);
        // The first phase comes from the saved inspector option: 1 when it is visible, 0 when it
        // is not.
        myView.setPhase(OptionsInspector.isVisible() ? 1 : 0);
        return myView;
    }

    public InspectorFolder getView() {
        return myView;
    }

    public TemperatureIndicator getTemperatureIndicator() {
        return myIndicator;
    }

    public boolean isMorphing() {
        return myIsMorphing;
    }

    public float getMorphingPhase() {
        // createView must have run first, because the phase lives in the view.
        return myView.getPhase();
    }

    public void setMorphingPhase(float phase) {
        myView.setPhase(phase);
        // The host is invalidated on every step so each phase gets drawn.
        myHost.invalidate();
    }

    public void startManualMorphing(boolean constrain) {
        // A running animation is stopped so the hand takes over from the current phase.
        cancelAnimation();
        myIsMorphing = true;
    }

    public void startMorphingAnimation(boolean toOpen) {
        cancelAnimation();
        myIsMorphing = true;
        // The animation runs from the current phase to 1 or 0.
        myAnimator = ObjectAnimator.ofFloat(this, "morphingPhase", toOpen ? 1 : 0);
        myAnimator.setDuration(AppScreen.FULL_HUD_ANIMATION_TIME);
        myAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The identity check stops an animator that has been cancelled or replaced from
                // ending a later morph.
                if (myAnimator == animator) finishManualMorphing();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        myAnimator.start();
    }

    /**
     * This also ends an animated morph, through the end listener.
     */
    public void finishManualMorphing() {
        myAnimator = null;
        myIsMorphing = false;
        myHost.invalidate();
    }

    public void dispose() {
        cancelAnimation();
    }

    private void cancelAnimation() {
        ObjectAnimator a = myAnimator;
        // The field is cleared before cancel, so an end callback fired by the cancel fails the
        // identity check.
        myAnimator = null;
        if (a != null) a.cancel();
    }
}
