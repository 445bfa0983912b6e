/*
 * Covers the stage with a background and one vertically centred page, and lays itself out again on
 * every stage resize. fadeOut lowers the alpha on each timer tick. finishFade is the single exit
 * for a fade: it restores alpha and reports to the callback, with isCancel true when the fade is
 * cut short.
 */
package yo.lib.ui.screen.wait;

import rs.lib.controls.RsControl;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.font.FontStyle;
import rs.lib.pixi.Quad;
import rs.lib.pixi.Stage;
import rs.lib.util.Timer;

/**
 * Full-stage cover shown while the app loads or switches location; it holds one page and fades out on request.
 */
public class WaitScreen extends RsControl {
    public interface FinishCallback {
        void onFinish(boolean isCancel);
    }

    private static final int FADE_MS = 400;

    public FontStyle mediumFontStyle;
    public FontStyle smallFontStyle;
    public FontStyle temperatureFontStyle;

    private Quad myBackground = new Quad();
    private RsControl myPage;
    private ProgressWaitPage myProgressPage;
    private Timer myFadeTimer = new Timer(40);
    private FinishCallback myFadeCallback;
    private Stage myStage;

    public WaitScreen() {
        name = "waitScreen";
        myBackground.setColor(0x000000);
        addChild(myBackground);
        setInteractive(true);
        myFadeTimer.onTick.add(onFadeTick);
    }

    public ProgressWaitPage requestProgressPage() {
        // The page is made on first request and disposed with the screen; getProgressPage returns
        // null until then.
        if (myProgressPage == null) myProgressPage = new ProgressWaitPage(this);
        return myProgressPage;
    }

    public ProgressWaitPage getProgressPage() {
        return myProgressPage;
    }

    public void setPage(RsControl page) {
        if (myPage == page) return;
        // The old page is only removed from the screen, not disposed.
        if (myPage != null) removeChild(myPage);
        myPage = page;
        if (page != null) addChild(page);
        invalidate();
    }

    @Override
    public void setVisible(boolean value) {
        // Showing the screen during a fade cancels it: alpha goes back to 1 and the callback
        // receives true.
        if (value && myFadeTimer.isRunning()) finishFade(true);
        super.setVisible(value);
    }

    public void fadeOut(FinishCallback callback) {
        // A running fade is cancelled first, so its callback receives true before the new callback
        // replaces it.
        if (myFadeTimer.isRunning()) finishFade(true);
        myFadeCallback = callback;
        myFadeTimer.reset();
        myFadeTimer.start();
    }

    private void finishFade(boolean isCancel) {
        myFadeTimer.stop();
        setAlpha(1);
        // super is called directly, bypassing the override's fade check.
        if (!isCancel) super.setVisible(false);
        // The callback is cleared before it runs, so a callback that starts a new fade keeps that
        // fade's callback.
        FinishCallback callback = myFadeCallback;
        myFadeCallback = null;
        if (callback != null) callback.onFinish(isCancel);
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        // The stage is kept so the resize listener is removed from the same stage it was added to.
        myStage = stage;
        myStage.onResize.add(onStageResize);
    }

    @Override
    protected void doStageRemoved() {
        myStage.onResize.remove(onStageResize);
        myStage = null;
    }

    @Override
    protected void doDispose() {
        myFadeTimer.stop();
        myFadeTimer.onTick.remove(onFadeTick);
        if (myProgressPage != null) myProgressPage.dispose();
    }

    @Override
    protected void doLayout() {
        if (stage == null) return;
        float w = stage.getWidth();
        float h = stage.getHeight();
        setSizeInternal(w, h);
        myBackground.setWidth(w);
        myBackground.setHeight(h);
        if (myPage != null) {
            myPage.setWidth(w);
            myPage.validate();
            myPage.setY((float) Math.floor(h / 2 - myPage.getHeight() / 2));
        }
    }

    private EventListener onStageResize = new EventListener() {
        @Override
        public void onEvent(Event e) {
            invalidate();
        }
    };

    private EventListener onFadeTick = new EventListener() {
        @Override
        public void onEvent(Event e) {
            // Alpha falls linearly: 100 ms into the 400 ms fade it is 0.75. At 400 ms or later the
            // fade finishes and hides the screen.
            float k = 1 - myFadeTimer.getElapsedMs() / (float) FADE_MS;
            if (k <= 0) {
                finishFade(false);
                return;
            }
            setAlpha(k);
        }
    };
}
