// Stand-in for the offers manager of a package-renamed offer-wall SDK (y.u.w.os), under the names
// its callers use: ueo() (app launch), ufj(userId), ufs(boolean) (server callback switch) and
// uft() (show the wall). It shows nothing and pays nothing.
package y.u.w.os;

import android.content.Context;

public class Ywbj {

    private static Ywbj instance;

    public static synchronized Ywbj getInstance(Context context) {
        if (instance == null) {
            instance = new Ywbj();
        }
        return instance;
    }

    public static void ufs(boolean serverCallback) {
    }

    public void ueo() {
    }

    public void ufj(String userId) {
    }

    public void uft() {
    }
}
