package yo.widget.forecast;

/**
 * A weather id placed on the time bar at a local hour, in a cell.
 */
public class WeatherItem {
    public float realHour;
    public String weatherId;
    public int cellIndex;

    public WeatherItem(float realHour) {
        this.realHour = realHour;
    }
}
