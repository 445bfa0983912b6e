/*
 * Registers the nano widget under provider id 2.
 */
package yo.widget.small;

import yo.widget.WidgetProvider;

public class NanoWidgetProvider extends WidgetProvider {
    @Override
    protected int getProviderId() {
        return 2;
    }
}
