// Stand-in for the Domob (多盟) offer-wall SDK's DMOfferWall: it shows nothing and pays nothing.
package cn.dm.android;

import android.content.Context;

public class DMOfferWall {

    private static DMOfferWall instance;

    public static void init(Context context, String publisherId) {
    }

    public static synchronized DMOfferWall getInstance(Context context) {
        if (instance == null) {
            instance = new DMOfferWall();
        }
        return instance;
    }

    public void setUserId(String userId) {
    }

    public void showOfferWall(Context context) {
    }
}
