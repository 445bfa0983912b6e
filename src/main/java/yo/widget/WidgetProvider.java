/*
 * Routes AppWidgetProvider callbacks to per-widget controllers that the host's WidgetHost keeps by
 * widget id. For taps and updates, a missing controller is created through onWidgetCreated with
 * the subclass's provider id and then started. Options changes only reach controllers that already
 * exist. Deletion disposes and unregisters the controller and removes the widget's info from the
 * host model.
 */
package yo.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import yo.host.Host;
import yo.host.model.options.Options;

/**
 * Hands the system's calls for one kind of widget to its controllers in WidgetHost; a tap comes
 * back as an update broadcast with a single widget id.
 */
public abstract class WidgetProvider extends AppWidgetProvider {
    /**
     * Id passed to WidgetHost.onWidgetCreated, which lets the host pick the controller kind for
     * this provider.
     */
    protected abstract int getProviderId();

    /**
     * Returns the registered controller, or creates and starts one. onWidgetCreated may return
     * null, in which case nothing is started and null goes back to the caller.
     */
    private WidgetController requestController(Context context, int id) {
        WidgetHost host = Host.geti().getWidgetHost();
        WidgetController controller = host.getController(id);
        if (controller == null) {
            controller = host.onWidgetCreated(context, getProviderId(), id);
            if (controller != null) controller.start();
        }
        return controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // The framework's own update broadcast carries an array of ids under EXTRA_APPWIDGET_IDS,
        // not this single-id extra. Only a single-id update is handled here; any other update
        // falls through to super, which calls onUpdate.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && id != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // a tap is for the provider its intent names
            if (intent.getComponent() != null && !getClass().getName().equals(intent.getComponent().getClassName())) return;
            // A tap on a widget whose controller is gone, for example after the process restarted,
            // recreates and starts the controller before handing it the intent.
            WidgetController controller = requestController(context, id);
            if (controller != null) controller.onReceive(intent);
            return;
        }
        // AppWidgetProvider.onReceive dispatches the standard actions to onUpdate, onDeleted and
        // onAppWidgetOptionsChanged below.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        WidgetHost host = Host.geti().getWidgetHost();
        for (int id : ids) {
            WidgetController controller = host.getController(id);
            if (controller != null) {
                controller.onUpdate();
            } else {
                // A newly created controller is only started here and gets no onUpdate call in
                // this pass.
                requestController(context, id);
            }
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int id, Bundle options) {
        WidgetController controller = Host.geti().getWidgetHost().getController(id);
        // No controller is created for an options change; a widget without one ignores it.
        if (controller != null) controller.onAppWidgetOptionsChanged();
    }

    @Override
    public void onDeleted(Context context, int[] ids) {
        WidgetHost host = Host.geti().getWidgetHost();
        for (int id : ids) {
            WidgetController controller = host.getController(id);
            if (controller != null) controller.dispose();
            // The id is unregistered and its info removed even when no controller existed, so
            // stale entries are cleared too.
            host.unregisterController(id);
            Host.geti().getModel().getWidgetInfos().remove(id);
        }
        // Invalidated once after the loop, not once per deleted id.
        Options.getWrite().invalidate();
    }
}
