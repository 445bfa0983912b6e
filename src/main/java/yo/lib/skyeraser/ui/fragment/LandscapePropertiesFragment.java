/*
 * Form for the name, description and photo source of a landscape, with a thumbnail preview of the
 * photo. Fields are prefilled from landscapeInfo. Validation copies the field values back, records
 * whether any differ, and refuses an empty name or a missing id. Forward (new photos only)
 * validates, saves, and sends an analytics event unless in demo mode. Back press on an existing
 * photo saves when something changed. onLandscapeSaved uses myExiting to choose between leaving
 * with code 5 and accepting step 5.
 */
package yo.lib.skyeraser.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import rs.lib.RsSystemContext;
import rs.lib.locale.RsLocale;

import yo.lib.R;
import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.cv.ImageProcessing;
import yo.lib.skyeraser.utils.FieldUtils;
import yo.lib.stage.landscape.LandscapeInfo;

public class LandscapePropertiesFragment extends SkyEraserBaseFragment {

	private ImageView myPreview;
	private TextView myLandscapeName;
	private TextView myDescription;
	private TextView myPhotoSource;
	private int myOptionsMenuRes = -1;
	/**
	 * Set only by the save started from back press; it makes onLandscapeSaved leave instead of
	 * accepting.
	 */
	private boolean myExiting;

	/**
	 * Carries a refused validation from save to onOptionsItemSelected, where it is swallowed so
	 * the user stays on the form.
	 */
	private static class ValidationException extends Exception {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.landscape_properties_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		myPreview = (ImageView) view.findViewById(R.id.thumb_preview);

		myLandscapeName = (TextView) view.findViewById(R.id.landscape_name);
		myLandscapeName.setHint(RsLocale.get("Name"));

		myPhotoSource = (TextView) view.findViewById(R.id.source);
		myPhotoSource.setHint(RsLocale.get("Photo source"));

		myDescription = (TextView) view.findViewById(R.id.description);
		myDescription.setHint(RsLocale.get("Description"));
		final SwitchCompat legalNoteSwitch = (SwitchCompat) view.findViewById(R.id.landscape_legal_note_switch);
		legalNoteSwitch.setText(RsLocale.get("I give my permission to include this landscape inside YoWindow collection"));
		
		presetText(getSkyEraserDataHolder().getPhotoData().landscapeInfo);
	}

	private void presetText(LandscapeInfo landscapeInfo) {
		if (!TextUtils.isEmpty(landscapeInfo.getName())){
			myLandscapeName.setText(landscapeInfo.getName());
			// An existing name only places the cursor; an empty one also opens the keyboard.
			FieldUtils.setCursor((EditText) myLandscapeName);
		} else {
			FieldUtils.setCursorAndShowKeyboard((EditText) myLandscapeName);
		}
		if (!TextUtils.isEmpty(landscapeInfo.getDescription())){
			myDescription.setText(landscapeInfo.getDescription());
		}
		if (!TextUtils.isEmpty(landscapeInfo.getPhotoSource())){
			myPhotoSource.setText(landscapeInfo.getPhotoSource());
		}
	}

	@Override
	public void onPhotoDataLoaded(PhotoData photoData) {
		super.onPhotoDataLoaded(photoData);
		int thumbSide = getResources().getDimensionPixelSize(R.dimen.preview_thumb_side);
		myPreview.setImageBitmap(ImageProcessing.createThumbnail(photoData,
				thumbSide));
		setupOptionsMenu();
	}

	private void setupOptionsMenu() {
		if (getPhotoData() != null && getPhotoData().isNewPhoto()){
			myOptionsMenuRes  = R.menu.sky_eraser_forward;
			getActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		if (myOptionsMenuRes  > 0){
			inflater.inflate(myOptionsMenuRes, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.forward) {
			try {
				save();
				if (!ourIsDemo ){
					// The event is sent after validation, so it is not sent when the save is
					// refused.
					RsSystemContext.geti().analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("sky_eraser").setAction("landscape_made").build());
				}
			} catch (ValidationException e1) {

			}

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onLandscapeSaved() {
		super.onLandscapeSaved();
		// Both conditions must hold to leave. A save from forward keeps myExiting false and goes
		// to onAccept.
		if (shouldSaveOnExit() && myExiting) {
			if (shouldFinishOnExit()) {
				getOnActionListener().onFinish(5);
			} else {
				getOnActionListener().onNavigateBack(5);
			}
		} else {
			getOnAcceptListener().onAccept(5);
		}
	}

	private void save() throws ValidationException {
		boolean validateLandscapeInfo = validateLandscapeInfo(getSkyEraserDataHolder().getPhotoData().landscapeInfo);
		if (validateLandscapeInfo) {
			saveLandscapeWithPermission(false);
		} else {
			throw new ValidationException();
		}
	}

	private boolean validateLandscapeInfo(LandscapeInfo landscapeInfo) {
		// Without an id it returns false at once, leaving the fields and landscapeInfo untouched
		// and showing no error.
		if (!TextUtils.isEmpty(landscapeInfo.getId())) {
			
			String name = myLandscapeName.getText().toString();
			setHasChanges(landscapeInfo.getName(), name);
			// The name is stored before the empty check and is not trimmed. A cleared field
			// therefore sets the name to "" even though validation fails.
			landscapeInfo.setName(name);
			if (TextUtils.isEmpty(name)) {
				myLandscapeName.setError(RsLocale.get("Name"));
				myLandscapeName.requestFocusFromTouch();
				return false;
			}
			// Description and source are trimmed, and a null text becomes "". For example, "  Lake
			// " is stored as "Lake".
			String description = myDescription.getText() == null ? "" : myDescription.getText().toString()
					.trim();
			setHasChanges(landscapeInfo.getDescription(), description);
			landscapeInfo.setDescription(description);
			String source = myPhotoSource.getText() == null ? "" : myPhotoSource.getText().toString()
					.trim();
			setHasChanges(landscapeInfo.getPhotoSource(), source);
			landscapeInfo.setPhotoSource(source);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sticky: once a change is recorded, later equal fields do not clear it. The comparison
	 * respects case, so "Lake" and "lake" count as a change, while a null old value always counts
	 * as a change.
	 */
	private void setHasChanges(String oldValue, String newValue) {
		if (!hasChanges()){
			setHasChanges(!newValue.equals(oldValue));
		}
	}

	@Override
	public boolean handleBackPressed() {
		if (getPhotoData() != null && !getPhotoData().isNewPhoto()) {
			boolean validate = validateLandscapeInfo(getSkyEraserDataHolder().getPhotoData().landscapeInfo);
			if (shouldSaveOnExit() && validate) {
				if (hasChanges()) {
					myExiting = true;
					saveLandscapeWithPermission(true);
					return true;
				}
			}
			// An invalid form consumes the back press so the user can fix it. A valid form with
			// nothing to save lets the back press go through.
			return !validate;
		} else {
			return super.handleBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	protected String getTitle() {
		return  RsLocale.get("Properties")  ;
	}

}
