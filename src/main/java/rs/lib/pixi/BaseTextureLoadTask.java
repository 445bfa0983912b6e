package rs.lib.pixi;

import rs.lib.task.Task;

/**
 * Loads the pixels of a BaseTexture; getTexture() is null until it is done.
 */
public class BaseTextureLoadTask extends Task {
    /**
     * Makes the task that loads the pixels of its texture again (after a GL context loss).
     */
    public static abstract class Builder {
        public abstract BaseTextureLoadTask create();
    }

    protected BaseTexture myTexture;

    public BaseTexture getTexture() {
        return myTexture;
    }
}
