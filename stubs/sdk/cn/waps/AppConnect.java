// Stand-in for the Waps (万普) offer-wall and banner SDK's AppConnect: it shows nothing and pays
// nothing.
package cn.waps;

import android.content.Context;
import android.widget.LinearLayout;

public class AppConnect {

    private static AppConnect instance;

    public static synchronized AppConnect getInstance(Context context) {
        if (instance == null) {
            instance = new AppConnect();
        }
        return instance;
    }

    public void showOffers(Context context, String userId) {
    }

    public void showBannerAd(Context context, LinearLayout layout) {
    }
}
