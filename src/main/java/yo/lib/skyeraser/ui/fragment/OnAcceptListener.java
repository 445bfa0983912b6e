/*
 * Callback through which a sky eraser step reports that the user accepted it. The step identifies
 * itself by one of the integer codes, which the fragments shown also pass to
 * OnActionListener.onFinish.
 */
package yo.lib.skyeraser.ui.fragment;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface OnAcceptListener {
    int CUT_FRAME_FRAGMENT = 1;
    int CUT_HORIZON_FRAGMENT = 2;
    int SKY_ERASER_FRAGMENT = 3;
    int PREVIEW_FRAGMENT = 4;
    int PREFERENCE_FRAGMENT = 5;
    int SHARE_FRAGMENT = 6;
    int GO_TO_START = 7;
    int NEW_LANDSCAPE_CONFIRMATION = 8;
    int SELECT_ACTION_FRAGMENT = 9;

    /**
     * With SOURCE retention the annotation only lets lint check that callers pass one of these
     * codes.
     */
    @IntDef({CUT_FRAME_FRAGMENT, CUT_HORIZON_FRAGMENT, SKY_ERASER_FRAGMENT,
            PREVIEW_FRAGMENT, PREFERENCE_FRAGMENT, SHARE_FRAGMENT,
            GO_TO_START, NEW_LANDSCAPE_CONFIRMATION, SELECT_ACTION_FRAGMENT})
    @Retention(RetentionPolicy.SOURCE)
    @interface AcceptCallerType {
    }

    void onAccept(@AcceptCallerType int callerType);
}
