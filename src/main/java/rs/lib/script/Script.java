package rs.lib.script;

/**
 * A time-driven action: start() runs doStart(); finish() or cancel() end it once, running
 * doFinish() and then onFinishCallback. setPlay() pauses and resumes it (doPlay).
 */
public class Script {

    public interface Callback {
        void onEvent(Script script);
    }

    public Callback onFinishCallback;
    protected boolean myIsRunning;
    protected boolean myIsCancelled;
    private boolean myIsPlay = true;
    private Script mySubScript;

    public void start() {
        if (myIsRunning) return;
        myIsRunning = true;
        myIsCancelled = false;
        doStart();
    }

    protected void doStart() {
    }

    public void finish() {
        if (!myIsRunning) return;
        myIsRunning = false;
        if (mySubScript != null) {
            Script s = mySubScript;
            mySubScript = null;
            s.onFinishCallback = null;
            s.cancel();
        }
        doFinish();
        if (onFinishCallback != null) onFinishCallback.onEvent(this);
    }

    protected void doFinish() {
    }

    public void cancel() {
        if (!myIsRunning) return;
        myIsCancelled = true;
        finish();
    }

    public boolean isRunning() {
        return myIsRunning;
    }

    public boolean isCancelled() {
        return myIsCancelled;
    }

    public boolean isPlay() {
        return myIsPlay;
    }

    public void setPlay(boolean value) {
        if (myIsPlay == value) return;
        myIsPlay = value;
        if (mySubScript != null) mySubScript.setPlay(value);
        doPlay(value);
    }

    protected void doPlay(boolean value) {
    }

    /**
     * Starts the script as a part of this one (it follows this one's play state and is cancelled
     * with it); callback runs when it finishes.
     */
    protected void runSubScript(Script script, final Callback callback) {
        mySubScript = script;
        script.setPlay(myIsPlay);
        script.onFinishCallback = new Callback() {
            @Override
            public void onEvent(Script s) {
                if (mySubScript == s) mySubScript = null;
                if (callback != null) callback.onEvent(s);
            }
        };
        script.start();
    }
}
