package yo.lib.model.location.geo;

import android.location.Location;

import rs.lib.RsSystemContext;
import rs.lib.task.Task;

import yo.lib.model.location.LocationInfo;

/**
 * Waits for the monitor to place the device: finishes with the location found there, or with an
 * error when detection fails or nothing arrives within timeoutMs (counted again from each fix).
 */
public class GeoLocationRequestTask extends Task {
	public LocationInfo locationInfo;
	public int timeoutMs = 30000;
	private GeoLocationMonitor myMonitor;

	private Runnable onTimeout = new Runnable() {
		public void run() {
			onLocationDetectionFinish(null, null, new Exception("geo location timeout"));
		}
	};

	public GeoLocationRequestTask(GeoLocationMonitor monitor) {
		myMonitor = monitor;
		setName("GeoLocationRequestTask");
	}

	@Override
	protected void doStart() {
		RsSystemContext.geti().getHandler().postDelayed(onTimeout, timeoutMs);
		myMonitor.addRequestTask(this);
	}

	public void onLocationCoordinatesReceived(Location location) {
		RsSystemContext.geti().getHandler().removeCallbacks(onTimeout);
		RsSystemContext.geti().getHandler().postDelayed(onTimeout, timeoutMs);
	}

	public void onLocationDetectionFinish(Location location, LocationInfo info, Exception error) {
		if (isFinished()) return;
		RsSystemContext.geti().getHandler().removeCallbacks(onTimeout);
		// Removed after the monitor's loop over its tasks, which this call may be part of.
		RsSystemContext.geti().getHandler().post(new Runnable() {
			public void run() {
				myMonitor.removeRequestTask(GeoLocationRequestTask.this);
			}
		});
		locationInfo = info;
		if (error != null) errorFinish(error);
		else done();
	}

	@Override
	protected void doCancel() {
		RsSystemContext.geti().getHandler().removeCallbacks(onTimeout);
		myMonitor.removeRequestTask(this);
	}
}
