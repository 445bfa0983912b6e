/*
 * Runs the alarm prompt. start resets result and shows the Prompt, which is built on the first
 * start and reused afterwards. A button tap calls finish with its value, and cancel calls finish
 * with 0. finish acts only while running, so the first of these sets result, hides the view and
 * dispatches onFinish. Listeners then read the result field.
 */
package yo.app.view.screen;

import rs.lib.controls.RsButton;
import rs.lib.controls.RsControl;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.font.TextField;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.Quad;

/**
 * The ringing alarm's prompt on the HUD: Snooze or Dismiss. result is 1 for snooze, 2 for
 * dismiss, 0 when cancelled.
 */
public class AlarmPromptController {
    public Signal onFinish = new Signal();
    /**
     * Read it after onFinish. start resets it to 0.
     */
    public int result;
    private AppScreen myHost;
    private Prompt myView;
    private boolean myIsRunning;

    public AlarmPromptController(AppScreen host) {
        myHost = host;
    }

    public void start() {
        result = 0;
        myIsRunning = true;
        // The same control is reused for every later alarm.
        if (myView == null) myView = new Prompt();
        myView.setVisible(true);
        myHost.invalidate();
    }

    public void cancel() {
        finish(0);
    }

    public boolean isRunning() {
        return myIsRunning;
    }

    public RsControl getView() {
        return myView;
    }

    private void finish(int value) {
        // A second finish, such as a cancel after a tap, is ignored and the first result stands.
        if (!myIsRunning) return;
        myIsRunning = false;
        result = value;
        myView.setVisible(false);
        myHost.invalidate();
        // The dispatch comes last, so listeners see isRunning false and the final result.
        onFinish.dispatch(null);
    }

    private class Prompt extends RsControl {
        private Quad myBackground = new Quad();
        private TextField myTitle;
        private RsButton mySnooze;
        private RsButton myDismiss;

        Prompt() {
            name = "alarm-prompt";
            setInteractive(true);
            myBackground.setColor(0x000000);
            myBackground.setAlpha(0.7f);
            addChild(myBackground);
            mySnooze = createButton("Snooze", 1);
            myDismiss = createButton("Dismiss", 2);
        }

        private RsButton createButton(String text, final int value) {
            RsButton b = new RsButton();
            b.init();
            b.getLabel().setText(RsLocale.get(text));
            b.onAction.add(new EventListener() {
                @Override
                public void onEvent(Event e) {
                    finish(value);
                }
            });
            addChild(b);
            return b;
        }

        @Override
        protected void doLayout() {
            // Off stage there is no UiManager for the scale or the font, so layout waits.
            if (stage == null) return;
            float rem = stage.getUiManager().dpiScale;
            float gap = 16 * rem;
            // The title is made on the first layout because its font comes from the stage theme.
            if (myTitle == null) {
                myTitle = new TextField(stage.getUiManager().theme.getTimeFontStyle());
                myTitle.setText(RsLocale.get("Alarm"));
                addChild(myTitle);
            }
            myTitle.setX(gap);
            myTitle.setY(gap);
            float y = gap * 2 + myTitle.getHeight();
            // The buttons are validated first so their sizes are current before they are placed.
            mySnooze.validate();
            myDismiss.validate();
            mySnooze.setX(gap);
            mySnooze.setY(y);
            myDismiss.setX(gap * 2 + mySnooze.getWidth());
            myDismiss.setY(y);
            // The width is the wider of the title row and the button row. At rem 1 (gap 16) with a
            // 120 px title, the title row is 152. With buttons of 100 and 110, Dismiss sits at 132
            // and its row ends at 258, so w is 258.
            float w = Math.max(myTitle.getWidth() + 2 * gap, myDismiss.getX() + myDismiss.getWidth() + gap);
            // The height covers the title, the taller button and a bottom gap.
            float h = y + Math.max(mySnooze.getHeight(), myDismiss.getHeight()) + gap;
            myBackground.setSize(w, h);
            setSizeInternal(w, h);
        }
    }
}
