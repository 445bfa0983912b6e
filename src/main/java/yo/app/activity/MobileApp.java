/*
 * Binds the shared App logic to a MobileFragment. Permission requests are forwarded to that
 * fragment, and the banner views are looked up inside its view.
 */
package yo.app.activity;

import android.view.ViewGroup;
import android.widget.TextView;

import yo.app.App;
import yo.app.PermissionCallback;
import yo.app.R;

/**
 * The App of the phone and tablet main screen: permissions go through the fragment, the banner
 * lives in the fragment's view.
 */
public class MobileApp extends App {
    private final MobileFragment myMobileFragment;

    public MobileApp(MobileFragment fragment) {
        super(fragment.getActivity());
        myMobileFragment = fragment;
        // The same fragment is also stored in the inherited myFragment field, so App's own code
        // and this class's typed field refer to one object.
        myFragment = fragment;
    }

    @Override
    public void atomicRequestLocationPermission(PermissionCallback callback) {
        myMobileFragment.atomicRequestLocationPermission(callback);
    }

    @Override
    public void requestExternalStoragePermission(PermissionCallback callback) {
        myMobileFragment.requestExternalStoragePermission(callback);
    }

    @Override
    public ViewGroup getBannerContainer() {
        // The fragment's myView must already exist when this is called; findViewById returns null
        // if the layout lacks the id.
        return (ViewGroup) myMobileFragment.myView.findViewById(R.id.banner_container);
    }

    @Override
    public TextView getBannerRemoveTextView() {
        return (TextView) myMobileFragment.myView.findViewById(R.id.banner_remove_text);
    }
}
