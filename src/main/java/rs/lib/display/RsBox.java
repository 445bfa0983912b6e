package rs.lib.display;

import rs.lib.controls.RsControl;

/**
 * Control box that knows whether its content is visible (shown and on stage) and whether it plays
 * (playing, until setPlay(false), while the content is visible); subclasses follow through
 * doContentVisible/doContentPlay.
 */
public class RsBox extends RsControl {
    /** The thread that made the box. */
    public Thread thread = Thread.currentThread();

    protected boolean myIsPlay = true;
    protected boolean myIsContentVisible;
    protected boolean myIsContentPlay;

    public void setBounds(float x, float y, float width, float height) {
        setX(x);
        setY(y);
        setSize(width, height);
    }

    public boolean isPlay() {
        return myIsPlay;
    }

    public void setPlay(boolean value) {
        if (myIsPlay == value) return;
        myIsPlay = value;
        updateContent(stage != null);
    }

    public boolean isContentVisible() {
        return myIsContentVisible;
    }

    @Override
    public void setVisible(boolean value) {
        super.setVisible(value);
        updateContent(stage != null);
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        updateContent(true);
    }

    @Override
    protected void doStageRemoved() {
        updateContent(false);
    }

    private void updateContent(boolean onStage) {
        boolean visible = isVisible() && onStage;
        if (myIsContentVisible != visible) {
            myIsContentVisible = visible;
            doContentVisible(visible);
        }
        boolean play = myIsPlay && visible;
        if (myIsContentPlay != play) {
            myIsContentPlay = play;
            doContentPlay(play);
        }
    }

    protected void doContentVisible(boolean value) {
    }

    protected void doContentPlay(boolean value) {
    }
}
