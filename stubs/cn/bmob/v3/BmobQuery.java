/*
 * Stand-in for Bmob's query (see Bmob.java): findObjects filters the table's rows, orders, skips and limits
 * them, and maps them onto the row class of the listener's generic type.
 */
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BmobQuery<T> {
    private final Map<String, Object> where = new LinkedHashMap<>();
    private String order;
    private int skip;
    /**
     * There is no upper bound on limit here, unlike Bmob, which caps how many rows one query can
     * return.
     */
    private int limit = Integer.MAX_VALUE;

    public void addWhereEqualTo(String key, Object value) {
        where.put(key, value);
    }

    /** One column; a leading "-" orders it descending. */
    public void order(String order) {
        this.order = order;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(final FindListener<T> listener) {
        List<T> found = new ArrayList<>();
        BmobException error = null;
        try {
            Class<T> c = (Class<T>) Bmob.rowClass(listener);
            JSONArray table = Bmob.table(c.getSimpleName());
            List<JSONObject> rows = new ArrayList<>();
            for (int i = 0; i < table.length(); i++) {
                JSONObject row = table.getJSONObject(i);
                boolean match = true;
                for (Map.Entry<String, Object> w : where.entrySet()) {
                    match &= Bmob.compare(row.opt(w.getKey()), w.getValue()) == 0;
                }
                if (match) rows.add(row);
            }
            if (order != null) {
                final String key = order.replaceFirst("^-", "");
                final int sign = order.startsWith("-") ? -1 : 1;
                Collections.sort(rows, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return sign * Bmob.compare(a.opt(key), b.opt(key));
                    }
                });
            }
            for (int i = skip; i < rows.size() && found.size() < limit; i++) {
                found.add(Bmob.toObject(rows.get(i), c));
            }
        } catch (BmobException e) {
            error = e;
        } catch (Exception e) {
            error = new BmobException(101, "table can't be read: " + e);
        }
        final List<T> list = error == null ? found : null;
        final BmobException e = error;
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(list, e);
            }
        });
    }
}
