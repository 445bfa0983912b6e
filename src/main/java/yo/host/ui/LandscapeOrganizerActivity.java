/*
 * Activity that lists landscapes and returns the chosen one to its caller through setResult.
 * onCreate builds the list from intent extras: optional edit and open action rows (beta builds on
 * API 12 and up), a default row with a null id when a resolved location id is given, then one row
 * per landscape id. A tapped landscape returns its id. The open row asks for storage read
 * permission, then runs the browse controller; its picks either return straight away or first pass
 * through the sky eraser activity (request code 8), whose output goes back into the controller.
 * While the open row should be highlighted, a handler message polls every 500 ms to start an
 * animation on it.
 */
package yo.host.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.locale.RsLocale;
import rs.lib.util.RsUtil;

import yo.app.R;
import yo.host.Host;
import yo.host.model.options.OptionsSkyEraser;
import yo.host.ui.utils.AnimationHelper;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.skyeraser.activity.SkyEraserActivity;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.LandscapeInfoCollection;

public class LandscapeOrganizerActivity extends AppCompatActivity implements Handler.Callback {
    public static final String EXTRA_EDIT_ENABLED = "extra_edit_enabled";
    public static final String EXTRA_HIGHLIGHT_OPEN = "extra_highlight_open";
	public static final String EXTRA_OPEN_ENABLED = "openEnabled";
	public static final String EXTRA_RESOLVED_LOCATION_ID = "resolvedLocationId";
	public static final String EXTRA_SELECTED_ID = "selectedId";
	public static final String EXTRA_IDS = "ids";
	public static final int PRC_ATOMIC_BROWSE_PERMISSION = 1;
	public static final int RESULT_CODE_EDIT_CURRENT = 10;
	public static final int RC_GALLERY_LANDSCAPE_SELECTED = 1;
    /**
     * What the handler message carries for the highlight poll loop.
     */
    private static final int CHECK_HIGHTLIGH_STATUS = 1;
    /**
     * Marks the edit action row; ID_OPEN marks the open row.
     */
    private static final String ID_EDIT = "#edit";
	private BrowseForLandscapeControler myBrowseForLandscapeController;
	private ListView myListView;
    private ArrayList<Item> myItemList;
	private String myLocationResolvedId;
	private boolean myIsOpenEnabled = false;
	private int myPendingBrowseResult = -2;
	private Adapter myAdapter;
	private boolean myIsEditEnabled;
	private boolean myHighlightOpen;
    private AnimationHelper myHightlightHelper;
    private Handler myHandler;
	/**
	 * Any pick the browse controller reports finishes this activity with RESULT_OK and that id.
	 */
	private BrowseForLandscapeControler.OnSelect OnFileLandscapeSelect = new BrowseForLandscapeControler.OnSelect() {
			
			@Override
			public void run(String id) {
				done(id);
			}
		};

	public static final String ID_OPEN = "#open";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ArrayList<String> ids = getIntent().getStringArrayListExtra(EXTRA_IDS);
		String currentId = getIntent().getStringExtra(EXTRA_SELECTED_ID);
		myLocationResolvedId = getIntent().getStringExtra(EXTRA_RESOLVED_LOCATION_ID);
		// Open is enabled unless the caller turns it off; edit and highlight are off unless the
		// caller turns them on.
		myIsOpenEnabled = getIntent().getBooleanExtra(EXTRA_OPEN_ENABLED, true);
		myIsEditEnabled = getIntent().getBooleanExtra(EXTRA_EDIT_ENABLED, false);
        myHighlightOpen = getIntent().getBooleanExtra(EXTRA_HIGHLIGHT_OPEN, false);

		setContentView(R.layout.landscape_organizer_layout);

		if (!DeviceProfile.isTablet) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setTitle(RsLocale.get("Landscapes"));

		myListView = (ListView) findViewById(R.id.landscape_organizer_list);

		// Row order is edit, open, default, then landscapes. Every position below depends on that
		// order.
		ArrayList<Item> itemList = new ArrayList<LandscapeOrganizerActivity.Item>();

		if (D.beta && Build.VERSION.SDK_INT >= 12) {
            if (myIsEditEnabled) {
                String name = RsLocale.get("Edit Landscape");
                itemList.add(new Item(name, ID_EDIT));
            }

            if (myIsOpenEnabled) {
				String name = RsLocale.get("Open") + "...";
				itemList.add(new Item(name, ID_OPEN));
			}
		}
		if (myLocationResolvedId != null) {
			LocationInfo location = LocationInfoCollection.geti().get(myLocationResolvedId);
			// Used when the location is unknown or has no landscape; the name is appended only if
			// the collection knows the id.
			String defaultLandscapeId = "com.yowindow.village";
			if (location != null && location.getLandscape() != null) {
				defaultLandscapeId = location.getLandscape();
			}
			LandscapeInfo info = LandscapeInfoCollection.geti().get(defaultLandscapeId);
			String text = RsLocale.get("Default");
			if (info != null) {
				text += " (" + RsLocale.get(info.getName()) + ")";
			}
			itemList.add(new Item(text, null));
		}
		

		int currentPosition = -1;
		if (ids != null) {
			int count = ids.size();
			for (int i = 0; i < count; i++) {
				String id = ids.get(i);
				LandscapeInfo info = LandscapeInfoCollection.geti().get(id);
				String name = RsLocale.get(info.getName());
				if (currentId != null && currentId.equals(id)) {
					// Taken before the add, so it counts the rows above. Example: with edit, open
					// and default rows present, the second id lands at position 4.
					currentPosition = itemList.size();
				}
				// Landscapes the license manager marks as limited get a "(Demo)" suffix.
				if (Host.geti().getModel().getLicenseManager().isLandscapeLimited(id)) {
					name += " (" + RsLocale.get("Demo") + ")";
				}
				itemList.add(new Item(name, id));
			}
		}

        this.myItemList = itemList;
        myAdapter = new Adapter(this, itemList);
		myListView.setAdapter(myAdapter);
		myListView.setOnItemClickListener(new OnItemClick());
		
		if (currentPosition != -1) {
			myListView.setSelection(currentPosition);
		}

		myBrowseForLandscapeController = new BrowseForLandscapeControler(this);
		myBrowseForLandscapeController
				.setOnSelectHandler(OnFileLandscapeSelect);
		// Must match the case in onActivityResult that routes gallery picks back to the
		// controller.
		myBrowseForLandscapeController.galleryRequestCode = RC_GALLERY_LANDSCAPE_SELECTED;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		View view = null;
		// Below API 11 a null view is returned, which leaves view creation to the layout inflater.
		if (Build.VERSION.SDK_INT >= 11) {
			view = super.onCreateView(parent, name, context, attrs);
		}
		return view;
	}

	@Override
	protected void onDestroy() {
        if (myBrowseForLandscapeController != null) {
            // Cleared before dispose so that a late callback no longer reaches done on a finished
            // activity.
            myBrowseForLandscapeController.setOnSelectHandler(null);
            myBrowseForLandscapeController.dispose();
            myBrowseForLandscapeController = null;
        }
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean result = false;
		if (itemId == android.R.id.home) {
			onBackPressed();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    private final class OnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
        int position, long id) {
            // Any tap ends the highlight before the row is handled.
            stopHighlight();
            String itemId = myAdapter.getItem(position).id;

            if (RsUtil.equal(itemId, ID_OPEN)) {
                browseForLandscapeWithPermission();
            }
            else if (RsUtil.equal(itemId, ID_EDIT)) {
                onEditLandscape();
            }
            else {
                done(itemId);
            }
        }
    }

    /**
     * Removing queued messages ends the poll loop until onStart posts again. The flag is cleared
     * only when an animation was running, so a restart resumes polling if none ever began.
     */
    private void stopHighlight() {
        if (myHandler != null) {
            myHandler.removeMessages(CHECK_HIGHTLIGH_STATUS);
        }
        if (myHightlightHelper != null) {
            myHightlightHelper.stop();
            myHightlightHelper = null;
            myHighlightOpen = false;
        }
    }

    /**
     * Returns RESULT_CODE_EDIT_CURRENT with a null landscape id.
     */
    private void onEditLandscape() {
        done(RESULT_CODE_EDIT_CURRENT);
    }

    private void done(int resultCode){
		done(null, resultCode);
	}

	private void done(String landscapeId) {
        done(landscapeId, RESULT_OK);
    }

    /**
     * Every exit from the list goes through here: the chosen id, possibly null, goes under
     * EXTRA_SELECTED_ID with the given result code, and the activity finishes.
     */
    private void done(String landscapeId, int resultCode) {
		Intent result = new Intent();
		result.setClass(LandscapeOrganizerActivity.this, LandscapeOrganizerActivity.class);
		
        ArrayList<String> ids = new ArrayList<String>();
        for (int i = 0; i < myAdapter.getCount(); i++) {
            Item item = myAdapter.getItem(i);
            ids.add(item.id);
        }

		result.putExtra(EXTRA_SELECTED_ID, landscapeId);
		setResult(resultCode, result);
		finish();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        D.p("onRequestPermissionsResult(), permissions=" + Arrays.toString(permissions) + ", grantResults=" + Arrays.toString(grantResults));
        switch (requestCode) {
            case PRC_ATOMIC_BROWSE_PERMISSION:
                // An empty result, such as when the request is interrupted, is ignored without
                // feedback; only the first entry is checked because one permission was requested.
                if (grantResults.length == 0) {
                    break;
                }
                boolean isGranted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                onAtomicStoragePermissionForBrowseFinish(isGranted);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the last picker result across activity recreation; onRestoreInstanceState reads it
        // back under the same key.
        if(myLastResult != null)
        {
            outState.putParcelable(EXTRA_LAST_RESULT, myLastResult);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(EXTRA_LAST_RESULT)) {
            myLastResult = savedInstanceState.getParcelable(EXTRA_LAST_RESULT);
        }
    }

    private String EXTRA_LAST_RESULT = "extra_last_result";

    private Intent myLastResult;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RC_GALLERY_LANDSCAPE_SELECTED:
            onPictureSelected(resultCode, data);
			break;
        // 8 is the request code that onPictureSelected passes to SkyEraserActivity.openNewPhoto;
        // other codes are ignored.
        case 8:
            onSkyEraserResult(resultCode, data);
            break;
		}
	}
	
	/**
	 * Cancelled edits are ignored. Otherwise the returned params are stored first, then the
	 * returned data goes to the controller, which passes on a path or imports the picture.
	 */
	private void onSkyEraserResult(int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		storeSkyEraserResultParams(data);
		myBrowseForLandscapeController.onPictureSelected(RESULT_OK, data);
	}

	private void storeSkyEraserResultParams(Intent data) {
		// Returns silently unless the extras contain an "extra_params" bundle; the stored params
		// are read back by getSkyEraserParams on the next photo.
		if (data.getExtras() == null) return;
		if (!data.hasExtra("extra_params")) return;
		Bundle params = data.getBundleExtra("extra_params");
		new OptionsSkyEraser().saveParams(params);
	}

    private void onPictureSelected(int resultCode, Intent data) {
        // Cleared first, so a cancelled pick leaves no stale result for saving or reopening.
        myLastResult = null;
        if (resultCode != RESULT_OK) {
            return;
        }
        myLastResult = data;
        // A .yla file goes straight to the controller. Any other pick opens the sky eraser with
        // the saved params, and its result comes back under code 8.
        if (myBrowseForLandscapeController.isYwLandscape(data)) {
            openLastResult();
        } else {
            String data2 = myLastResult.getData().toString();
            Bundle params = getSkyEraserParams();
            SkyEraserActivity.openNewPhoto(this, data2, params, 8);
        }
    }

	private Bundle getSkyEraserParams() {
		OptionsSkyEraser opt = new OptionsSkyEraser();
		return opt.getParams();
	}

	private void openLastResult() {
		myBrowseForLandscapeController.onPictureSelected(RESULT_OK, myLastResult);
	}

    @SuppressLint("NewApi")
	public void browseForLandscapeWithPermission() {
		// Runtime checks start at API 23; below that the permission is granted at install, so
		// browsing starts at once.
		if (Build.VERSION.SDK_INT >= 23) {
			String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
			int result = checkSelfPermission(permission);
			if (result != PackageManager.PERMISSION_GRANTED) {
				// The answer arrives in onRequestPermissionsResult under
				// PRC_ATOMIC_BROWSE_PERMISSION.
				requestPermissions(new String[]{permission}, PRC_ATOMIC_BROWSE_PERMISSION);
			}
			else {
				browseForLandscape();
			}	
		}
		else {
			browseForLandscape();
		}
	}

	private void onAtomicStoragePermissionForBrowseFinish(boolean isGranted) {
        if (!isGranted) {
            displayStoragePermissionDeniedWarningForBrowse();
        }
        else {
        	browseForLandscape();
        }
		
	}


	private void browseForLandscape() {
		myBrowseForLandscapeController.start();
	}

	/**
	 * Retry restarts the whole permission check; Cancel only closes the dialog.
	 */
	private void displayStoragePermissionDeniedWarningForBrowse() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		String title = RsLocale.get(RsLocale.get("Landscapes"));
		alertDialogBuilder
			.setMessage(RsLocale.get("YoWindow requires a permission to browse for a landscape on disk."))
			.setCancelable(true)
			.setTitle(title)			
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
	        	@Override
				public void onClick(DialogInterface dialog, int which) {
				}
	        })
	        .setPositiveButton(RsLocale.get("Retry"), new DialogInterface.OnClickListener(){
	        	@Override
				public void onClick(DialogInterface dialog, int which) {
	        		browseForLandscapeWithPermission();
				}
	        });
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

    @Override
    protected void onStop() {
        // Stops the highlight poll while the activity is not visible.
        stopHighlight();
        super.onStop();
    }

    /**
     * A null id means the default row; ID_EDIT and ID_OPEN mark action rows, and every other id is
     * a landscape id. toString supplies the row text.
     */
    private static class Item {
        public String name;

        public Item(String name, String id) {
            this.name = name;
            this.id = id;
        }

        public String id;

        @Override
        public String toString() {
            return this.name;
        }
    }

    private class Adapter extends ArrayAdapter<Item>{
        public Adapter(Context activity, List<Item> objects) {
            super(activity, R.layout.landscape_organizer_item,R.id.landscape_item, objects);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Runs each time a row is bound, so the highlight check below happens on every bind.
            View v = super.getView(position, convertView, parent);
            Item item = getItem(position);
            disableHighlightItem(v, item);
            return v;
        }
    }

    /**
     * When the open row is bound while its animation runs, this stops the animation and clears the
     * flag, so handleMessage stops rescheduling. The highlight then does not return unless the
     * activity is started again with the flag set.
     */
    private void disableHighlightItem(View v, Item item) {
        if (myHighlightOpen
            && ID_OPEN.equalsIgnoreCase(item.id)
            && myHightlightHelper != null
            && myHightlightHelper.isRunning())
        {
            myHightlightHelper.stop();
            myHightlightHelper = null;
            myHighlightOpen = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (myHighlightOpen) {
            // Starts the periodic check that highlights the "open" item
            myHandler = new Handler(this);
            // The first message goes straight into the queue; later ones come from handleMessage
            // at 500 ms intervals.
            myHandler.obtainMessage(CHECK_HIGHTLIGH_STATUS).sendToTarget();
        }
    }

    /**
     * Until an animation exists, finds the open row's on-screen child by subtracting the first
     * visible position. Example: open at position 1 with position 0 first visible gives child 1. A
     * null child (off screen or not yet laid out) is simply retried on the next poll.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (myHighlightOpen) {
            if (myHightlightHelper == null) {
                int position = getItemPosition(ID_OPEN);
                View listItem = myListView.getChildAt(position - myListView.getFirstVisiblePosition());
                if (listItem != null) {
                    myHightlightHelper = new AnimationHelper(listItem);
                    myHightlightHelper.start();
                }
            }
            Message message = myHandler.obtainMessage(CHECK_HIGHTLIGH_STATUS);
            myHandler.sendMessageDelayed(message, 500);
        }
        return false;
    }

    /**
     * Returns the first case-insensitive match, or -1 if none. Rows with a null id never match,
     * because equalsIgnoreCase(null) is false.
     */
    private int getItemPosition(String id) {
        int res = -1;
        for (Item item: myItemList) {
            if (id.equalsIgnoreCase(item.id)) {
                res = myItemList.indexOf(item);
                break;
            }
        }
        return res;
    }
}
