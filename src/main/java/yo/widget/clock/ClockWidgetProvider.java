/*
 * Registers the clock widget under provider id 5.
 */
package yo.widget.clock;

import yo.widget.WidgetProvider;

public class ClockWidgetProvider extends WidgetProvider {
    @Override
    protected int getProviderId() {
        return 5;
    }
}
