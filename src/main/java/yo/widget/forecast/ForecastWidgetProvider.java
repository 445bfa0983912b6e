/*
 * Registers the forecast widget under provider id 3.
 */
package yo.widget.forecast;

import yo.widget.WidgetProvider;

public class ForecastWidgetProvider extends WidgetProvider {
    @Override
    protected int getProviderId() {
        return 3;
    }
}
