// Stand-in for the ad manager of a package-renamed offer-wall SDK (y.u.w), under the names its
// callers use: init(appId, secret, testMode). It shows nothing and pays nothing.
package y.u.w;

import android.content.Context;

public class Ywaf {

    private static Ywaf instance;

    public static synchronized Ywaf getInstance(Context context) {
        if (instance == null) {
            instance = new Ywaf();
        }
        return instance;
    }

    public void init(String appId, String appSecret, boolean testMode) {
    }
}
