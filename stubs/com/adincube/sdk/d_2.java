// Stand-in for the AdInCube banner view: an empty view.
package com.adincube.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class d_2 extends FrameLayout {
    b_2 myListener;

    d_2(Context context) {
        super(context);
    }

    // destroy
    public void b() {
        myListener = null;
    }
}
