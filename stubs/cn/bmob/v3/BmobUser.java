/*
 * Stand-in for Bmob's user (see Bmob.java): signs in against the _User table's username and password and
 * keeps the signed-in row (less its password) on the device, in SharedPreferences.
 */
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BmobUser {
    private static final String KEY = "user";

    private static SharedPreferences device() {
        return Bmob.getApplicationContext().getSharedPreferences("bmob", Context.MODE_PRIVATE);
    }

    private static JSONObject stored() {
        try {
            String user = device().getString(KEY, null);
            return user == null ? null : new JSONObject(user);
        } catch (JSONException e) {
            return null;
        }
    }

    public static BmobUser getCurrentUser() {
        // This stub returns an empty BmobUser with no fields set, unlike Bmob, whose current user
        // holds the cached account's values.
        return stored() == null ? null : new BmobUser();
    }

    public static <T> T getCurrentUser(Class<T> c) {
        JSONObject user = stored();
        return user == null ? null : Bmob.toObject(user, c);
    }

    @SuppressWarnings("unchecked")
    public static <T> void loginByAccount(String account, String password, final LogInListener<T> listener) {
        T user = null;
        BmobException error = new BmobException(101, "username or password incorrect.");
        try {
            JSONArray table = Bmob.table("_User");
            for (int i = 0; i < table.length() && user == null; i++) {
                JSONObject row = table.getJSONObject(i);
                // Matches the username column only, though Bmob's loginByAccount also accepts an
                // email address or a phone number as the account.
                if (account.equals(row.optString("username")) && password.equals(row.optString("password"))) {
                    row.remove("password");
                    device().edit().putString(KEY, row.toString()).apply();
                    user = (T) Bmob.toObject(row, Bmob.rowClass(listener));
                    error = null;
                }
            }
        } catch (BmobException e) {
            error = e;
        } catch (JSONException e) {
            error = new BmobException(101, "table _User can't be read: " + e);
        }
        final T u = user;
        final BmobException e = error;
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(u, e);
            }
        });
    }

    public static void logOut() {
        device().edit().remove(KEY).apply();
    }
}
