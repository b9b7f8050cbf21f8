// Stand-in for the Firebase Realtime Database, which can't be had here: one in-memory JSON tree for
// the process. Values written are kept as the real one keeps them (maps of children in key order,
// strings, numbers, booleans), and listeners are called on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final Gson gson = new Gson();
    final Map<String, Object> root = new TreeMap<>();
    final List<Object[]> valueListeners = new ArrayList<>();
    private long lastPushTime;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** Push keys sort in the order they were made. */
    synchronized String pushKey() {
        // Each key is a dash and 13 zero-padded base-36 digits of a strictly rising count, so keys
        // still sort by creation, even two made in the same millisecond, but they are not
        // Firebase's 20-character keys with a random tail.
        lastPushTime = Math.max(System.currentTimeMillis() * 1000, lastPushTime + 1);
        return "-" + String.format("%13s", Long.toString(lastPushTime, 36)).replace(' ', '0');
    }

    synchronized Object read(String[] path) {
        Object node = root;
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String[] path, Object value) {
        if (path.length == 0) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
        } else {
            Map<String, Object> node = root;
            for (int i = 0; i < path.length - 1; i++) {
                Object child = node.get(path[i]);
                if (!(child instanceof Map)) {
                    child = new TreeMap<String, Object>();
                    node.put(path[i], child);
                }
                node = (Map<String, Object>) child;
            }
            if (value == null) {
                node.remove(path[path.length - 1]);
            } else {
                node.put(path[path.length - 1], value);
            }
        }
        String changed = String.join("/", path);
        for (Object[] registration : valueListeners) {
            String watched = (String) registration[0];
            // A write to the watched path, to its ancestor or to its descendant notifies the
            // listener even when it leaves the value unchanged, whereas Firebase raises no event
            // for such a write.
            if (changed.isEmpty() || watched.isEmpty() || watched.equals(changed)
                    || watched.startsWith(changed + "/") || changed.startsWith(watched + "/")) {
                deliver((DatabaseReference) registration[1], (ValueEventListener) registration[2]);
            }
        }
    }

    void deliver(final DatabaseReference reference, final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(reference.getKey(), read(reference.path)));
            }
        });
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }
}
