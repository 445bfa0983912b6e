/*
 * Lets the user pan, zoom and rotate the photo in a CropImageView, and stores a pivot and
 * undisclosed size for each screen orientation in the landscape info. On load it snapshots both
 * orientation infos, and hasChanges compares the live ones against that snapshot. A rotation
 * resets the display params and requests the photo again. An orientation change stores params
 * under the old orientation, then switches and applies the new one's. Back press, stop and forward
 * all store the current params; back press also saves when something differs, and forward accepts
 * step 1.
 */
package yo.lib.skyeraser.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import rs.lib.locale.RsLocale;
import rs.lib.pixi.Point;
import rs.lib.pixi.Size;

import yo.lib.R;
import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.core.PhotoIO;
import yo.lib.skyeraser.core.editor.CropImageView;
import yo.lib.skyeraser.model.PhotoDataConsumer;
import yo.lib.skyeraser.ui.helper.PhotoOperations;
import yo.lib.skyeraser.utils.Logger;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.LandscapeInfo.OrientationInfo;

public class CropFragment extends SkyEraserBaseFragment implements CropImageView.CropEventListener, PhotoDataConsumer {

	private static final String LOG_TAG = "CropFragment";
	private CropImageView myCropImageView;
	private Handler myHandler;
	private int myCurrentOrientation;
	private OrientationInfoHolder myInitialOrientationInfoHolder;
	private ViewGroup myPreviewContainer;

	/**
	 * The memory check runs before rotating. After a rotation the stored pivot and scale are
	 * cleared and the photo is requested again, and the reload rebuilds the change snapshot from
	 * the reset state.
	 */
	private View.OnClickListener myOnRotateClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean hasError = false;
			int id = v.getId();
			if (id == R.id.rotate_left) {
				hasError = !PhotoIO.isEnoughMemoryForRotation(getPhotoData());
				if (!hasError) {
					PhotoOperations.rotateLeft(getSkyEraserDataHolder());
					resetPivotAndScale();
					requestPhotoData();
				}
			} else if (id == R.id.rotate_right) {
				hasError = !PhotoIO.isEnoughMemoryForRotation(getPhotoData());
				if (!hasError) {
					PhotoOperations.rotateRight(getSkyEraserDataHolder());
					resetPivotAndScale();
					requestPhotoData();
				}
			} else {
				Logger.e(LOG_TAG, "Unsupported view " + v.toString());
			}
			 
			if (hasError) {
				Toast.makeText(getActivity(), RsLocale.get("Error"), Toast.LENGTH_SHORT).show();
			}

		}
	};
	/**
	 * -1 means no menu. onPhotoDataLoaded sets it to the forward menu only for new photos.
	 */
	private int myOptionsMenuRes = -1;
	private View myGuideSection;
	/**
	 * The field is static, so the pinch hint is shown once across fragment instances. It is
	 * cleared again in onStop.
	 */
	private static boolean ourPinchToastShown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		myCropImageView = (CropImageView) view.findViewById(R.id.editor_view);
		view.findViewById(R.id.rotate_left).setOnClickListener(myOnRotateClick);
		view.findViewById(R.id.rotate_right).setOnClickListener(myOnRotateClick);
		myHandler = new Handler();
		// setCurrentOrientation forwards the value to myCropImageView, so it must run after the
		// view is looked up.
		setCurrentOrientation(getResources().getConfiguration().orientation);
		myPreviewContainer = (ViewGroup) view.findViewById(R.id.preview_container);
		myCropImageView.setCropEventListener(this);
		myGuideSection = view.findViewById(R.id.guide_section);
		
	}

	private void setCurrentOrientation(int orientation) {
		Logger.v(LOG_TAG, "setCurrentOrientation: orientation=%d" , orientation);
		myCurrentOrientation = orientation;
		myCropImageView.setCurrentOrientation(myCurrentOrientation);
	}

	@Override
	public boolean handleBackPressed() {
		// Params are stored before hasChanges is called, so the comparison sees the current pan
		// and zoom. Returns true only when a save has started; onLandscapeSaved then navigates
		// away.
		if (shouldSaveOnExit()) {
			storeOrientationParams();
			
			if (hasChanges()) {
				saveLandscapeWithPermission(true);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasChanges() {
		// Before the first load there is no snapshot, so nothing counts as a change.
		return myInitialOrientationInfoHolder != null && !myInitialOrientationInfoHolder.compare(getPhotoData().landscapeInfo);
	}

	@Override
	protected void onLandscapeSaved() { 
		super.onLandscapeSaved();
		if (shouldFinishOnExit()) {
			getOnActionListener().onFinish(1);
		} else {
			getOnActionListener().onNavigateBack(1);
		}
	}

	@Override
	protected String getTitle() {
		return  RsLocale.get("Crop");
	}
 

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		if (myOptionsMenuRes > 0) {
			inflater.inflate(myOptionsMenuRes, menu);
		}
	}

	@Override
	public void onStop() {	
		super.onStop();
		PhotoData photoData = getPhotoData();
		// New photos are skipped here; for them, params are stored through the forward menu item.
		if (photoData != null && !photoData.isNewPhoto()) {
			storeOrientationParams();
		}		
		ourPinchToastShown = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.forward) {
			storeOrientationParams();
			getOnAcceptListener().onAccept(1);
			return true;
		}
		return false;
	}

	/**
	 * Builds a fresh OrientationInfo from the view's pivot and undisclosed size and files it under
	 * the current orientation. Any other orientation value, such as undefined, drops it.
	 */
	private void storeOrientationParams() {
		Logger.v(LOG_TAG, "storeOrientationParams: orientation=%d", myCurrentOrientation);
		LandscapeInfo landscapeInfo = getSkyEraserDataHolder().getPhotoData().landscapeInfo;
		PointF photoPivot = myCropImageView.getPhotoPivot();
		Size undisclosedSize = myCropImageView.getUndisclosedSize();
		LandscapeInfo.OrientationInfo orientationInfo = new OrientationInfo();
		orientationInfo.setPivot(new Point(photoPivot.x, photoPivot.y));
		orientationInfo.setUndisclosedSize(undisclosedSize);

		switch (myCurrentOrientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			landscapeInfo.setPortraitInfo(orientationInfo);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			landscapeInfo.setLandscapeInfo(orientationInfo);
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that the runnable posted in onPhotoDataLoaded can detect a destroyed view and
		// return.
		myCropImageView = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.cut_frame_fragment, container, false);
	}

	@Override
	public void onImageScale() {
		hideToast();
	}

	private void resetPivotAndScale() {
		Logger.v(LOG_TAG, "resetPivotAndScale");
		getPhotoData().landscapeInfo.resetDisplayModeParams();
		// The view is given null, so it does not reapply the old pivot and scale after the
		// rotation.
		myCropImageView.setLandscapeOrientationInfo(null);
	}

	private OrientationInfo getLandscapeOrientationInfo() {
		LandscapeInfo landscapeInfo = getPhotoData().landscapeInfo;
		// Every value other than portrait, undefined included, reads the landscape info.
		return (myCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) ? landscapeInfo.getPortraitInfo()
				: landscapeInfo.getLandscapeInfo();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.v(LOG_TAG, "onConfigurationChanged: orientation=%d",
				newConfig.orientation);
		// The order matters: params must be stored under the old orientation before it is
		// replaced. Otherwise the new orientation's info would be overwritten with the old layout.
		storeOrientationParams();
		setCurrentOrientation(newConfig.orientation);
		applyLandscapeOrientationInfo();
	}

	private void applyLandscapeOrientationInfo() {
		Logger.v(LOG_TAG, "applyLandscapeOrientationInfo");
		OrientationInfo landscapeOrientationInfo = getLandscapeOrientationInfo();
		myCropImageView.setLandscapeOrientationInfo(landscapeOrientationInfo);
	}

	@Override
	public void onPhotoDataLoaded(final PhotoData photoData) {
		Logger.v(LOG_TAG, "onPhotoDataLoaded");

		// Copies keep the snapshot apart from the live objects in landscapeInfo. A missing info
		// stays null, and compare treats null as equal only to null.
		OrientationInfo portraitOrientationCopy = null;
		if (photoData.landscapeInfo.getPortraitInfo() != null) {
			portraitOrientationCopy = photoData.landscapeInfo.getPortraitInfo().copy();
		}
		OrientationInfo landscapeOrientationCopy = null;
		if (photoData.landscapeInfo.getLandscapeInfo() != null) {
			landscapeOrientationCopy = photoData.landscapeInfo.getLandscapeInfo().copy();
		}
		myInitialOrientationInfoHolder = new OrientationInfoHolder(portraitOrientationCopy, landscapeOrientationCopy);

		if (photoData.isNewPhoto()) {
			myOptionsMenuRes = R.menu.sky_eraser_forward;
			getActivity().invalidateOptionsMenu();
		}

		if (myCropImageView != null) {
			// Setup is posted to run after the current call. The view is checked again inside
			// because it may be destroyed in between. Orientation info is applied before setup.
			myHandler.post(new Runnable() {

				@Override
				public void run() {
					if (myCropImageView == null) {
						return;
					}
					applyLandscapeOrientationInfo();
					myCropImageView.setRealPhotoSampleSize(photoData.sampleSize);
					myCropImageView.setup(photoData.photo, myCurrentOrientation);
					showToast();
				}
			});
		}
		super.onPhotoDataLoaded(photoData);
	}

	private void showToast(){
		if (!ourPinchToastShown ){
			// The hint joins two localized lines with a newline.
			showToast((ViewGroup) myGuideSection,  RsLocale.get("\u0420\u0430\u0437\u043c\u0435\u0441\u0442\u0438\u0442\u0435 \u043f\u0435\u0439\u0437\u0430\u0436 \u043d\u0430 \u044d\u043a\u0440\u0430\u043d\u0435") + "\n" + RsLocale.get("Pinch to zoom"));
			ourPinchToastShown = true;
		}
	}

	private class OrientationInfoHolder {
		private LandscapeInfo.OrientationInfo myPortraitInfo;
		private LandscapeInfo.OrientationInfo myLandscapeInfo;
		
		public OrientationInfoHolder(OrientationInfo portraitInfo, OrientationInfo landscapeInfo) {
			myPortraitInfo = portraitInfo;
			myLandscapeInfo = landscapeInfo;
		}

		/**
		 * Equal only when both orientations match. For example, if the snapshot had no portrait
		 * info but one has since been stored, this returns false and hasChanges is true.
		 */
		public boolean compare(LandscapeInfo landscapeInfo) {
			OrientationInfo portraitInfo = landscapeInfo.getPortraitInfo();
			OrientationInfo landscapeInfo2 = landscapeInfo.getLandscapeInfo();
			return compare(portraitInfo, myPortraitInfo) && compare(landscapeInfo2, myLandscapeInfo);
		}

		private boolean compare(OrientationInfo orientationInfo1, OrientationInfo orientationInfo2) {
			return orientationInfo1 == null ? orientationInfo2 == null : orientationInfo1.equals(orientationInfo2);
		}
		
	}
}
