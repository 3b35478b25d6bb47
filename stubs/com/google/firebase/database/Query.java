// Stand-in for Firebase Realtime Database's Query (not served by any registry here): reads a node,
// optionally keeping only children whose child orderKey equals a string, and delivers listener
// callbacks on the main thread after the call returns, unless the listener is removed first.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase db;
    final String path;
    private final String orderKey;
    private final String equal;

    Query(FirebaseDatabase db, String path, String orderKey, String equal) {
        this.db = db;
        this.path = path;
        this.orderKey = orderKey;
        this.equal = equal;
    }

    public Query orderByChild(String key) {
        return new Query(db, path, key, equal);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderKey, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        new Listener(listener, null);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        new Listener(null, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        remove(listener);
    }

    private void remove(Object callback) {
        for (Listener l : new ArrayList<>(db.listeners)) {
            if (l.query().path.equals(path) && (l.value == callback || l.child == callback)) db.listeners.remove(l);
        }
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(FirebaseDatabase.lastKey(path), read());
        db.main.post(() -> listener.onDataChange(snapshot));
    }

    private Object read() {
        Object node = db.get(path);
        // With no equalTo, orderKey is ignored and the children stay in key order, where Firebase
        // would sort them by the value of that child.
        if (equal == null) return node;
        TreeMap<String, Object> kept = new TreeMap<>(FirebaseDatabase.KEYS);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> c : ((Map<?, ?>) node).entrySet()) {
                if (equal.equals(FirebaseDatabase.at(c.getValue(), orderKey))) kept.put((String) c.getKey(), c.getValue());
            }
        }
        return kept.isEmpty() ? null : kept;
    }

    // A registered listener and the data it was last given.
    class Listener {
        private final ValueEventListener value;
        private final ChildEventListener child;
        private Object last;

        Listener(ValueEventListener value, ChildEventListener child) {
            this.value = value;
            this.child = child;
            last = read();
            deliver(null, last);
            db.listeners.add(this);
        }

        Query query() {
            return Query.this;
        }

        void update() {
            Object now = read();
            if (Objects.equals(now, last)) return;
            Object before = last;
            last = now;
            deliver(before, now);
        }

        @SuppressWarnings("unchecked")
        private void deliver(Object before, Object now) {
            if (value != null) {
                final DataSnapshot snapshot = new DataSnapshot(FirebaseDatabase.lastKey(path), now);
                db.main.post(() -> {
                    if (db.listeners.contains(this)) value.onDataChange(snapshot);
                });
                return;
            }
            if (!(now instanceof TreeMap)) return;
            TreeMap<String, Object> children = (TreeMap<String, Object>) now;
            for (Map.Entry<String, Object> c : children.entrySet()) {
                if (before instanceof Map && ((Map<?, ?>) before).containsKey(c.getKey())) continue;
                final DataSnapshot snapshot = new DataSnapshot(c.getKey(), c.getValue());
                final String previous = children.lowerKey(c.getKey());
                db.main.post(() -> {
                    if (db.listeners.contains(this)) child.onChildAdded(snapshot, previous);
                });
            }
        }
    }
}
