// Stand-in for Firebase Realtime Database's reference (not served by any registry here): a path in
// the in-memory tree; writes apply at once and return completed Tasks.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPush;

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null, null);
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(db, FirebaseDatabase.join(path, childPath));
    }

    public String getKey() {
        return FirebaseDatabase.lastKey(path);
    }

    // Keys are 12 characters of microseconds (bumped to stay strictly increasing), in an alphabet
    // whose character order matches its digit order, so string order is creation order.
    public DatabaseReference push() {
        // Firebase's push IDs are 20 characters, a millisecond timestamp followed by random
        // characters; these are 12 characters of time alone, with no random part.
        long n;
        synchronized (DatabaseReference.class) {
            n = lastPush = Math.max(System.currentTimeMillis() * 1000, lastPush + 1);
        }
        char[] key = new char[12];
        for (int i = 11; i >= 0; i--, n >>>= 6) key[i] = PUSH_CHARS.charAt((int) (n & 63));
        return child(new String(key));
    }

    public Task<Void> setValue(Object value) {
        db.write(Collections.singletonMap(path, value));
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> values) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) writes.put(FirebaseDatabase.join(path, e.getKey()), e.getValue());
        db.write(writes);
        return Tasks.forResult(null);
    }
}
