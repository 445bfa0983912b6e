package yo.widget.forecast;

/**
 * A temperature placed on the time bar at a local hour, in a cell.
 */
public class TemperatureItem {
    public float realHour;
    public float temperature;
    public int cellIndex;

    public TemperatureItem(float realHour, float temperature) {
        this.realHour = realHour;
        this.temperature = temperature;
    }
}
