/*
 * Builds the header's overflow list dialog from a fixed set of item ids, leaving out entries that
 * do not apply to this build or device. A tap is routed back to the fragment method for that item,
 * and the shown dialog is kept so that dispose can dismiss it.
 */
package yo.app.activity;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

import rs.lib.locale.RsLocale;
import rs.lib.util.RsAndroidUtil;

import yo.host.model.HostModel;
import yo.wallpaper.Wallpaper;

/**
 * The header's overflow menu: the screens and actions the main screen offers, as a list dialog.
 */
public class OverflowMenuController {
    /**
     * Item ids double as indices into TITLES, so their order must match the order of the title
     * array.
     */
    private static final int SETTINGS = 0;
    private static final int RADAR = 1;
    private static final int ALARM_CLOCK = 2;
    private static final int WALLPAPER = 3;
    private static final int NEW_LANDSCAPE = 4;
    private static final int SHARE = 5;
    private static final int RATE = 6;
    private static final int FEEDBACK = 7;
    private static final String[] TITLES = {"Settings", "Radar", "Alarm clock", "Wallpaper", "Create landscape", "Share", "Rate", "Send feedback"};
    private MobileFragment myFragment;
    private AlertDialog myDialog;

    public OverflowMenuController(MobileFragment fragment) {
        myFragment = fragment;
    }

    public void open() {
        // Holds the ids of the kept items in display order, so a dialog position maps back to an
        // id through this list. For example, with RATE dropped, position 6 is FEEDBACK (7).
        final ArrayList<Integer> items = new ArrayList<Integer>();
        for (int i = 0; i < TITLES.length; i++) {
            if (i == RATE && HostModel.AVOID_STORE_LINKING) continue;
            // the live wallpaper picker only where the system has one
            if (i == WALLPAPER && !RsAndroidUtil.isCallable(myFragment.getActivity(), createWallpaperPickerIntent())) continue;
            items.add(i);
        }
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            // The English titles go through RsLocale.get for display.
            titles[i] = RsLocale.get(TITLES[items.get(i)]);
        }
        myDialog = new AlertDialog.Builder(myFragment.getActivity()).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is a position in the filtered list, not an item id, so it is mapped
                // through items.
                select(items.get(which));
            }
        }).create();
        myDialog.show();
    }

    private void select(int item) {
        switch (item) {
            case SETTINGS:
                myFragment.openOptionsActivity();
                break;
            case RADAR:
                myFragment.openRadarActivity();
                break;
            case ALARM_CLOCK:
                myFragment.openAlarmClockActivity();
                break;
            case WALLPAPER:
                // The picker's result comes back to the fragment with RC_LIVE_WALLPAPER_PICKER as
                // the request code.
                myFragment.startActivityForResult(createWallpaperPickerIntent(), MobileFragment.RC_LIVE_WALLPAPER_PICKER);
                break;
            case NEW_LANDSCAPE:
                myFragment.openSkyEraser();
                break;
            case SHARE:
                myFragment.shareWithPermission();
                break;
            case RATE:
                myFragment.openStoreRatePage();
                break;
            case FEEDBACK:
                myFragment.sendSupportEmail();
                break;
        }
    }

    /**
     * The system's live wallpaper picker, showing the app's wallpaper.
     */
    private Intent createWallpaperPickerIntent() {
        // The intent is built anew for both the availability check in open and the launch in
        // select, so the check and the launch use the same intent.
        return new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(myFragment.getActivity(), Wallpaper.class));
    }

    public void dispose() {
        // Only a showing dialog is dismissed, and the field is cleared so that a second dispose
        // does nothing.
        if (myDialog != null && myDialog.isShowing()) myDialog.dismiss();
        myDialog = null;
    }
}
