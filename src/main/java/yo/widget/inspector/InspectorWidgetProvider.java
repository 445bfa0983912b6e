/*
 * Registers the inspector widget under provider id 4.
 */
package yo.widget.inspector;

import yo.widget.WidgetProvider;

public class InspectorWidgetProvider extends WidgetProvider {
    @Override
    protected int getProviderId() {
        return 4;
    }
}
