package yo.lib.town.cafe;

/**
 * A cafe table: the name of its clip, which holds a "vase".
 */
public class CafeTable {
    public String name;

    public CafeTable(String name) {
        this.name = name;
    }
}
