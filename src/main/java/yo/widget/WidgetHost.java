/*
 * Tracks one WidgetController per app widget id and creates controllers from a provider id.
 * onWidgetCreated registers a controller for a new or known widget without starting it, and
 * startAll starts those not yet running. onWidgetConfigFinish records the chosen location and
 * background alpha, refreshes the other live controllers, then updates the configured one or
 * creates and starts it. Each register or unregister re-checks WidgetUpdateService, starting or
 * stopping it so it runs only while at least one controller is registered.
 */
package yo.widget;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.util.RsAndroidUtil;

import yo.host.Host;
import yo.host.model.options.Options;
import yo.lib.model.location.Location;
import yo.widget.clock.ClockWidgetController;
import yo.widget.forecast.ForecastWidgetController;
import yo.widget.inspector.InspectorWidgetController;
import yo.widget.small.MiniWidgetController;
import yo.widget.small.NanoWidgetController;

public class WidgetHost {
	
	private Context myContext;
	private SparseArray<WidgetController> myIdToController = new SparseArray<WidgetController>();

	public WidgetHost(Context context) {
		myContext = context;
	}
	
	public void onWidgetConfigFinish(Context context, int providerId, int appWidgetId, Intent intent) {
		if (D.TRACE_WIDGET) D.p("onWidgetConfigFinish(), widgetId=" + appWidgetId + ", providerId=" + providerId);
		// If selectedId is absent, locationId is null, and it is written to the info either way.
		String locationId = intent.getStringExtra("selectedId");
		WidgetInfos infos = Host.geti().getModel().getWidgetInfos();
		WidgetInfo info = infos.get(appWidgetId);
		// A first configuration creates the info; a repeated one updates it in place.
		boolean addInfo = info == null; 
		if (addInfo) {
			info = new WidgetInfo(appWidgetId, providerId, locationId);
			infos.add(info);
		}
		info.locationId = locationId;  
		// 0.4 is used when the intent carries no alpha.
		info.backgroundAlpha = intent.getFloatExtra("backgroundAlpha", 0.4f);
		
		Options.getWrite().invalidate();
		
		// Every other live controller is refreshed, skipping the configured id and any disposed
		// ones; the configured one is handled after the loop.
		int count = myIdToController.size();
		for (int i = 0; i < count; i++) {
			int id = myIdToController.keyAt(i);
			if (id == appWidgetId) continue;
			WidgetController wc = myIdToController.get(id);
			if (wc.isDisposed()) continue;
			wc.onWidetInfoUpdated();
		}
		
		WidgetController controller = myIdToController.get(appWidgetId);
		if (controller != null) {
			controller.onWidetInfoUpdated();
		}
		else {
			// A widget configured before any controller existed gets one here. Unlike in
			// onWidgetCreated, it is started at once.
			controller = createWidgetControllerForProviderId(RsSystemContext.geti().getContext(), providerId, info);
			registerController(appWidgetId, controller);
			controller.start();
		}
	}
	
	public WidgetController onWidgetCreated(Context context, int providerId, int appWidgetId) {
		if (D.TRACE_WIDGET) D.p("onWidgetCreated(), widgetId=" + appWidgetId);
		// Both guards return null: -1 is not accepted as a provider, and registering a second
		// controller for the same id would replace the first in the map.
		if (providerId == -1) {
			D.severe("WidgetHost.onWidgetCreated(), providerId is -1, skipped");
			return null;
		}
		WidgetController controller = myIdToController.get(appWidgetId);
		if (controller != null) {
			D.severe("WidgetHost.onWidgetCreated(), widgetController already exists, widgetId=" + appWidgetId + ", skipped");
			return null;
		}
		WidgetInfos infos = Host.geti().getModel().getWidgetInfos();
		WidgetInfo info = infos.get(appWidgetId);
		boolean exists = info != null;
		// Unknown widgets start at the home location until they are configured.
		if (!exists) {
			info = new WidgetInfo(appWidgetId, providerId, Location.ID_HOME);
			infos.add(info);
		}
		// the stored info's provider decides, as a tap may come through another provider
		controller = createWidgetControllerForProviderId(context, info.providerId, info);
		registerController(appWidgetId, controller);
		return controller;
	}
	
	/**
	 * Ids 5 and 6 share the clock controller, and any id outside 1 to 6 throws rather than
	 * returning null.
	 */
	private WidgetController createWidgetControllerForProviderId(Context context, int providerId, WidgetInfo info) {
		WidgetController controller;
		if (providerId == 1) {
			controller = new MiniWidgetController(context, info);
		}
		else if (providerId == 2) {
			controller = new NanoWidgetController(context, info);
		}
		else if (providerId == 3) {
			controller = new ForecastWidgetController(context, info);
		}
		else if (providerId == 4) {
			controller = new InspectorWidgetController(context, info);
		}
		else if (providerId == 5 || providerId == 6) {
			controller = new ClockWidgetController(context, info);
		}
		else {
			throw new RuntimeException("Unexpected widget provider id: " + providerId);
		}
		return controller; 
	}
	
	public void validateUpdateService() {
		boolean isServiceRunning = RsAndroidUtil.isServiceRunning(myContext, WidgetUpdateService.class);
		// Trace: with no controllers and the service running, it is stopped. With two controllers
		// and the service stopped, it is started. When the two already agree, nothing happens.
		boolean isRequired = myIdToController.size() != 0; 
		D.p("WidgetHost.validateUpdateService(), size=" + myIdToController.size() + ", isServiceRunning=" + isServiceRunning);
		if (isServiceRunning == isRequired) return;
		Intent i = new Intent(myContext, WidgetUpdateService.class);
		if (!isRequired) {
			myContext.stopService(i);
		}
		else {
			myContext.startService(i);
		}
	}

	private void registerController(int widgetId, WidgetController controller) {
		myIdToController.put(widgetId, controller);
		validateUpdateService();
	}

	public void unregisterController(int appWidgetId) {
		myIdToController.remove(appWidgetId);
		validateUpdateService();
	}
	
	public WidgetController getController(int id) {
		return myIdToController.get(id);
	}
	
	public void startAll() {
		int count = myIdToController.size();
		for (int i = 0; i < count; i++) {
			int id = myIdToController.keyAt(i);
			WidgetController controller = myIdToController.get(id);
			// Running controllers are skipped, so repeated calls never start one twice.
			if (!controller.isRunning()) controller.start();
		}
	}

}
