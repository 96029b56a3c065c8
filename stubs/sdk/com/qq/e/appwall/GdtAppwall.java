// Stand-in for the Tencent GDT (广点通) app-wall SDK's GdtAppwall: it shows nothing and pays
// nothing.
package com.qq.e.appwall;

import android.app.Activity;

public class GdtAppwall {

    public GdtAppwall(Activity activity, String appId, String posId, boolean testMode) {
    }

    public void doShowAppWall() {
    }
}
