/*
 * Shows the photo in a HorizonView where the user sets the horizon level. If the loaded data has
 * no horizon level yet, HorizonLevelFromMaskLoader runs under a progress dialog; when it finishes,
 * the data goes to the view and the loader is destroyed. Otherwise the data goes straight to the
 * view. New photos get a forward menu item that accepts step 2. For existing photos, back press
 * saves when the view reports a changed level, then navigates back with 2.
 */
package yo.lib.skyeraser.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import rs.lib.locale.RsLocale;

import yo.lib.R;
import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.loader.support.HorizonLevelFromMaskLoader;
import yo.lib.skyeraser.model.PhotoDataConsumer;
import yo.lib.skyeraser.ui.view.HorizonView;

public class HorizonLevelFragment extends SkyEraserBaseFragment implements
		LoaderManager.LoaderCallbacks<Object>, PhotoDataConsumer {

	/**
	 * Loader id shared by restartLoader and destroyLoader.
	 */
	private static final int HORIZON_LEVEL_LOADER = 1;
 
	private HorizonView myHorizonView;
	private int myOptionsMenuRes = -1;
	private ViewGroup myGuideSection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.cut_horizon_fragment, container, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (myOptionsMenuRes > 0) {
			inflater.inflate(myOptionsMenuRes, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.forward){
			getOnAcceptListener().onAccept(2);
			return true;
		}
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		myHorizonView = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		myHorizonView = (HorizonView) view.findViewById(R.id.horizon_image_view);	
		myGuideSection = (ViewGroup) view.findViewById(R.id.guide_section);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		showToast(myGuideSection, RsLocale.get("Set horizon level"));
	}
 

	@Override
	protected String getTitle() {
		return  RsLocale.get("Horizon Level");
	}

	@Override
	public void onPhotoDataLoaded(PhotoData photoData) {
		super.onPhotoDataLoaded(photoData);
		if (photoData.isNewPhoto()){
			myOptionsMenuRes = R.menu.sky_eraser_forward;
			getActivity().invalidateOptionsMenu();
		}
		if (!photoData.landscapeInfo.isHorizonLevelSet()) {
			// restartLoader drops any earlier loader with this id, so each load computes the level
			// anew.
			getLoaderManager().restartLoader(HORIZON_LEVEL_LOADER, null, this);
		} else {
			myHorizonView.setPhotoData(photoData);
		}
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// The dialog opened here is closed in onLoadFinished.
		showProgressDialog();
		HorizonLevelFromMaskLoader loader = new HorizonLevelFromMaskLoader(getActivity());
		loader.setPhotoData(getSkyEraserDataHolder().getPhotoData());
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		myHorizonView.setPhotoData(getSkyEraserDataHolder().getPhotoData());
		// Destroying the loader once its result is used keeps it from delivering that result again
		// on a later restart.
		getLoaderManager().destroyLoader(loader.getId());
		hideProgressDialog();
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}
	

	@Override
	public boolean handleBackPressed() {
		// New photos, and existing ones whose level did not change, fall through to the superclass
		// handling.
		if (getPhotoData() != null && !getPhotoData().isNewPhoto()) {
			if (myHorizonView.isHorizonLevelChanged() && shouldSaveOnExit()) {
				save();
				return true;
			}
		}
		return super.handleBackPressed();
	}

	private void save() {
		saveLandscapeWithPermission(true); 
	}


	@Override
	protected void onLandscapeSaved() {
		super.onLandscapeSaved();
		getOnActionListener().onNavigateBack(2);
	}
}
