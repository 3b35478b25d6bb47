// Stand-in for Firebase Realtime Database (not served by any registry here): one in-memory tree for
// the process. Stored maps are never changed in place; each write copies the maps on its path.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    static final Gson GSON = new Gson();
    // Keys that are 32-bit integers come first, in numeric order, then the rest as strings.
    static final Comparator<String> KEYS = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = number(a), y = number(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    final Handler main = new Handler(Looper.getMainLooper());
    final List<Query.Listener> listeners = new ArrayList<>();
    private Object root;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    Object get(String path) {
        return at(root, path);
    }

    // Applies each path -> value write, then lets every listener compare its data.
    void write(Map<String, Object> writes) {
        for (Map.Entry<String, Object> w : writes.entrySet()) {
            String path = w.getKey();
            // Gson turns each value into JSON, so private fields are written and getters are
            // skipped, where Firebase writes public fields and getters and leaves out members
            // marked @Exclude.
            root = with(root, path.isEmpty() ? new String[0] : path.split("/"), 0, tree(GSON.toJsonTree(
                    w.getValue() instanceof CharSequence ? w.getValue().toString() : w.getValue())));
        }
        for (Query.Listener l : new ArrayList<>(listeners)) l.update();
    }

    @SuppressWarnings("unchecked")
    private static Object with(Object node, String[] path, int i, Object value) {
        if (i == path.length) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEYS);
        if (node instanceof Map) copy.putAll((Map<String, Object>) node);
        Object child = with(copy.get(path[i]), path, i + 1, value);
        if (child == null) copy.remove(path[i]);
        else copy.put(path[i], child);
        return copy.isEmpty() ? null : copy;
    }

    // Stored form: TreeMap for a node with children (lists keyed "0".."n-1"), or a String, Boolean,
    // Long or Double leaf; null for nothing.
    private static Object tree(JsonElement e) {
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isString()) return p.getAsString();
            Number n = p.getAsNumber();
            double d = n.doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) n.longValue() : (Object) d;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEYS);
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) put(map, String.valueOf(i), tree(a.get(i)));
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) put(map, c.getKey(), tree(c.getValue()));
        }
        return map.isEmpty() ? null : map;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        if (value != null) map.put(key, value);
    }

    static Object at(Object node, String path) {
        for (String s : join("", path).split("/")) {
            if (!s.isEmpty()) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        }
        return node;
    }

    /**
     * Firebase throws DatabaseException for a path that contains '.', '#', '$', '[' or ']', but no
     * path is checked here.
     */
    static String join(String path, String child) {
        return (path + "/" + child).replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    static String lastKey(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    private static Integer number(String key) {
        try {
            Integer i = Integer.valueOf(key);
            return String.valueOf(i).equals(key) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
