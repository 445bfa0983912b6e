/*
 * A Runnable whose equality and hash come from its tag, so PhotoManager's queue holds at most one
 * task per tag. A null tag falls back to identity, which makes every such task distinct.
 */
package yo.lib.skyeraser.model;

public abstract class TaggedTask implements Runnable {

    private final String tag;

    public TaggedTask(String tag) {
        this.tag = tag;
    }

    @Override
    public int hashCode() {
        return tag == null ? super.hashCode() : tag.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return tag == null ? super.equals(o) : (o instanceof TaggedTask) ? (tag.equals(((TaggedTask) o).tag))
                : false;
    }

    @Override
    public String toString() {
        return "[" + TaggedTask.class.getSimpleName() + " tag: " + tag + "]";
    }
}
