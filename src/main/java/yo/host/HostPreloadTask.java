package yo.host;

import rs.lib.task.Task;

import yo.lib.model.weather.WeatherManager;

/**
 * Host work the app waits for before it shows weather: the weather manager loads its cache file.
 * Runs on the main thread.
 */
public class HostPreloadTask extends Task {
    @Override
    protected void doStart() {
        WeatherManager.geti();
        done();
    }
}
