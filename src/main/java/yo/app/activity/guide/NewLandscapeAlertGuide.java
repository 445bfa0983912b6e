package yo.app.activity.guide;

import yo.app.activity.NewLandscapeAlertInfo;

/**
 * After the app has been idle a while, offers the new landscape; ends when the offer is closed.
 */
public class NewLandscapeAlertGuide extends IdleGuide {
    private NewLandscapeAlertInfo myInfo;

    public NewLandscapeAlertGuide(GuideController host, NewLandscapeAlertInfo info) {
        super(host);
        myInfo = info;
    }

    @Override
    protected void launch() {
        getMobileFragment().alertNewLandscape(myInfo, new Runnable() {
            @Override
            public void run() {
                if (myIsRunning) finish();
            }
        });
    }
}
