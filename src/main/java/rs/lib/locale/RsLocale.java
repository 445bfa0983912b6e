package rs.lib.locale;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

import rs.lib.event.Signal;

/**
 * Locale and UI texts. A text's key is its English form; no other string tables ship, so get()
 * gives the key back.
 */
public class RsLocale {
    public static Signal onChange = new Signal();
    public static boolean rtl;
    private static String ourLocale;

    static {
        setLocale(Locale.getDefault().toString());
    }

    /**
     * locale like "en_US"; sets rtl from its layout direction and dispatches onChange.
     */
    public static void setLocale(String locale) {
        ourLocale = locale;
        Locale l = new Locale(getLocaleLang(locale));
        rtl = TextUtils.getLayoutDirectionFromLocale(l) == View.LAYOUT_DIRECTION_RTL;
        onChange.dispatch(null);
    }

    public static String getLocale() {
        return ourLocale;
    }

    /**
     * "en_US" or "en-US" gives "en".
     */
    public static String getLocaleLang(String locale) {
        if (locale == null) return null;
        int i = locale.indexOf('_');
        if (i == -1) i = locale.indexOf('-');
        return (i == -1 ? locale : locale.substring(0, i)).toLowerCase(Locale.US);
    }

    public static String get(String key) {
        return key;
    }

    /**
     * The text of key with "{0}" replaced by arg.
     */
    public static String format(String key, String arg) {
        return get(key).replace("{0}", arg);
    }
}
