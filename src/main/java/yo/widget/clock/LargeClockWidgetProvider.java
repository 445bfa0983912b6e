/*
 * Provider id 6; ClockWidgetController shows the date only for this id.
 */
package yo.widget.clock;

import yo.widget.WidgetProvider;

public class LargeClockWidgetProvider extends WidgetProvider {
    @Override
    protected int getProviderId() {
        return 6;
    }
}
