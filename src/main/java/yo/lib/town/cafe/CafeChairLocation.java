package yo.lib.town.cafe;

/**
 * A cafe chair a passer-by may take: man is the one sitting, null when free.
 */
public class CafeChairLocation {
    public Object man;

    /**
     * Freeing the chair sends its man away; a man taking it sets man himself.
     */
    public void setBusy(boolean value) {
        if (!value) man = null;
    }
}
