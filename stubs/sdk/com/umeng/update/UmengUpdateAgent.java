// Stand-in for the Umeng update SDK's UmengUpdateAgent: there is never an update to offer, so
// update() shows nothing and downloads nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
