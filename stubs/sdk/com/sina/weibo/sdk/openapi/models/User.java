// Stand-in for the Weibo SDK's User model: the fields the app reads from a user JSON.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public String screen_name;
    public String avatar_large;

    public static User parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            User user = new User();
            user.screen_name = object.optString("screen_name");
            user.avatar_large = object.optString("avatar_large");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
