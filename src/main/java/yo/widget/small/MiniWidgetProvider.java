/*
 * Registers the mini widget under provider id 1.
 */
package yo.widget.small;

import yo.widget.WidgetProvider;

public class MiniWidgetProvider extends WidgetProvider {
    @Override
    protected int getProviderId() {
        return 1;
    }
}
