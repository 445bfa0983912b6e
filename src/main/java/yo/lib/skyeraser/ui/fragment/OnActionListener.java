/*
 * Callback for a fragment to report that it finished or navigated back, identified by an integer
 * code.
 */
package yo.lib.skyeraser.ui.fragment;

public interface OnActionListener {
    void onFinish(int fragmentID);
    void onNavigateBack(int fragmentID);

}
