/*
 * Shows the share screen, titled Share, and reports accept code 7 to the host when its go-to-start
 * button is clicked. It inherits the base photo-data loading and suppresses the base forward menu.
 */
package yo.lib.skyeraser.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import rs.lib.locale.RsLocale;

import yo.lib.R;

public class SkyEraserShareFragment extends SkyEraserBaseFragment implements View.OnClickListener{

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState){
        super.onViewCreated(rootView, savedInstanceState);

        rootView.findViewById(R.id.go_to_start).setOnClickListener(this);
    }


    /**
     * Skipping super here keeps the base forward menu from being inflated.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //do nothing
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.share_framgent, container, false);
    }


    @Override
    protected String getTitle() {
        return RsLocale.get("Share");
    }

    @Override
    public void onClick(View v) {
        // This fragment registers itself only on go_to_start, so every click reports code 7.
        getOnAcceptListener().onAccept(7);
    }
}
