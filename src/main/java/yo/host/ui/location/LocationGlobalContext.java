package yo.host.ui.location;

import java.io.Serializable;

/**
 * The weather providers chosen in the options, handed to the location screens.
 */
public class LocationGlobalContext implements Serializable {
    public String currentProviderId;
    public String forecastProviderId;
    public String usaForecastProviderId;
}
