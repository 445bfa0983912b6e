package yo.app.activity;

/**
 * A landscape to announce: its id, the version that brought it and its preview picture.
 */
public class NewLandscapeAlertInfo {
    public final String landscapeId;
    public final int releaseVersionCode;
    public final int screenshotDrawable;

    public NewLandscapeAlertInfo(String landscapeId, int releaseVersionCode, int screenshotDrawable) {
        this.landscapeId = landscapeId;
        this.releaseVersionCode = releaseVersionCode;
        this.screenshotDrawable = screenshotDrawable;
    }
}
