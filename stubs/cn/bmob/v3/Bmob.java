/*
 * Stand-in for the Bmob backend (its Android client and its server), written from this project's calls only.
 * A table is the file <Table>.json, a JSON array of rows, in the data folder named by the system property
 * "bmob.data" (default stubs/bmob-data, the sample data). Callbacks arrive on the main thread.
 */
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.nio.file.Files;

public class Bmob {
    private static Context context;

    public static void initialize(Context context) {
        Bmob.context = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return context;
    }

    /**
     * Reads the whole table from a local JSON file on every call, whereas Bmob asks its cloud
     * server over the network; any read or parse failure becomes a BmobException with code 101.
     */
    static JSONArray table(String name) throws BmobException {
        File file = new File(System.getProperty("bmob.data", "stubs/bmob-data"), name + ".json");
        try {
            return new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        } catch (Exception e) {
            throw new BmobException(101, "table " + name + " can't be read: " + e);
        }
    }

    /** The row class of an anonymous listener such as new FindListener<News>(){...}. */
    static Class<?> rowClass(Object listener) {
        return (Class<?>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /** Copies a row's values onto the public fields of the same names; a file field's value is its URL. */
    static <T> T toObject(JSONObject row, Class<T> c) {
        try {
            T object = c.newInstance();
            for (Field f : c.getFields()) {
                Object v = row.opt(f.getName());
                if (v == null || v == JSONObject.NULL) continue;
                if (f.getType() == BmobFile.class) {
                    String url = v.toString();
                    v = new BmobFile(url.substring(url.lastIndexOf('/') + 1), "", url);
                } else if (f.getType() == String.class) {
                    v = v.toString();
                }
                f.set(object, v);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
