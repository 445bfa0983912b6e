/*
 * Receives boolean parameters stored under string keys.
 */
package yo.lib.skyeraser.ui.fragment;

public interface ParamsHolder {
    void addParam(String key, boolean value);
}
