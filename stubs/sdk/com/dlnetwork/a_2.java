// Stand-in for the entry class of the "dlnetwork" (Dianle, 点乐) offer-wall SDK, under the
// obfuscated name its callers use (no caller names it otherwise): a(Context, userId) sets up the
// wall for a user and a(Activity) shows it. It shows nothing and pays nothing.
package com.dlnetwork;

import android.app.Activity;
import android.content.Context;

public class a_2 {

    public static void a(Context context, String userId) {
    }

    public static void a(Activity activity) {
    }
}
