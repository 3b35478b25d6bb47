// Stand-in for Firebase Realtime Database's snapshot (not served by any registry here): a key and
// the data read at that moment; maps to classes by field name through Gson.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return plain(value);
    }

    /**
     * A value that does not fit valueType fails with Gson's exceptions here rather than Firebase's
     * DatabaseException, and classes bind by field name through Gson instead of by Firebase's
     * getter, setter and public-field mapping.
     */
    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(getValue()), valueType);
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(FirebaseDatabase.lastKey(FirebaseDatabase.join("", path)), FirebaseDatabase.at(value, path));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> c : ((Map<?, ?>) value).entrySet()) children.add(new DataSnapshot((String) c.getKey(), c.getValue()));
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + getValue() + " }";
    }

    // Fresh copies for the caller: a List when the keys are "0".."n-1", else a HashMap.
    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        List<Object> list = new ArrayList<>();
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> c : map.entrySet()) {
            Object v = plain(c.getValue());
            if (list != null && c.getKey().equals(String.valueOf(list.size()))) list.add(v);
            else list = null;
            out.put((String) c.getKey(), v);
        }
        return list != null ? list : out;
    }
}
