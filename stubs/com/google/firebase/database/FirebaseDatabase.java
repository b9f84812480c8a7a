// Stand-in for Firebase Realtime Database: one in-memory tree for the whole process. Listener
// calls are posted to the main looper after the write, with snapshots taken at write time.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPushTime;
    private static final int[] lastPushRandom = new int[12];

    // A leaf (String, Long, Double, Boolean) or a TreeMap of children. Maps are copied on write
    // and never changed once in the tree, so snapshots can share them.
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    synchronized void write(List<String> path, Object value) {
        Object oldRoot = root;
        root = replace(root, path, 0, normalize(value));
        List<Runnable> events = new ArrayList<>();
        for (Registration registration : registrations) {
            registration.changed(valueAt(oldRoot, registration.path), valueAt(root, registration.path), events);
        }
        post(events);
    }

    synchronized void addValueListener(List<String> path, final ValueEventListener listener, boolean once) {
        final DataSnapshot snapshot = new DataSnapshot(keyOf(path), valueAt(root, path));
        if (!once) {
            registrations.add(new Registration(path, listener, null));
        }
        post(Collections.<Runnable>singletonList(() -> listener.onDataChange(snapshot)));
    }

    synchronized void addChildListener(List<String> path, ChildEventListener listener) {
        Registration registration = new Registration(path, null, listener);
        registrations.add(registration);
        List<Runnable> events = new ArrayList<>();
        registration.changed(null, valueAt(root, path), events);
        post(events);
    }

    /** Stops the listener's calls for changes written from now on at this path. */
    synchronized void removeListener(List<String> path, Object listener) {
        registrations.removeIf(r -> r.path.equals(path) && (r.valueListener == listener || r.childListener == listener));
    }

    private static void post(final List<Runnable> events) {
        if (events.isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Runnable event : events) {
                event.run();
            }
        });
    }

    /** Splits a "/"-separated path, ignoring empty segments. */
    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    static Object valueAt(Object node, List<String> path) {
        for (String segment : path) {
            node = children(node).get(segment);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
    }

    static String keyOf(List<String> path) {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    // Returns a new node with value at path; maps along the path are copied, never changed.
    private static Object replace(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        if (value == null && !(node instanceof Map)) {
            return node;
        }
        // Children sort by plain string order of their keys, so "10" comes before "9". Firebase
        // puts keys that are 32-bit integers first, in numeric order, which changes the
        // previousChildName passed and the order of onChildAdded calls.
        TreeMap<String, Object> copy = new TreeMap<>(children(node));
        String key = path.get(index);
        Object child = replace(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        // Lists and plain Java objects end here with an exception. Firebase would store a List as
        // a map keyed by index, and a bean object by its getters and public fields.
        throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
    }

    /** 8 chars of time in ms, then 12 chars that go up for keys made in the same ms. */
    static synchronized String nextPushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now == lastPushTime) {
            int i = lastPushRandom.length - 1;
            while (i >= 0 && lastPushRandom[i] == 63) {
                lastPushRandom[i--] = 0;
            }
            if (i >= 0) {
                lastPushRandom[i]++;
            } else {
                now++;
            }
        } else {
            for (int i = 0; i < lastPushRandom.length; i++) {
                lastPushRandom[i] = RANDOM.nextInt(64);
            }
        }
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < 12; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        }
        return new String(key);
    }

    private static class Registration {

        final List<String> path;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;

        Registration(List<String> path, ValueEventListener valueListener, ChildEventListener childListener) {
            this.path = path;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        /** Adds the calls this listener gets when its node goes from before to after. */
        void changed(Object before, final Object after, List<Runnable> events) {
            if (Objects.equals(before, after)) {
                return;
            }
            if (valueListener != null) {
                final DataSnapshot snapshot = new DataSnapshot(keyOf(path), after);
                events.add(() -> valueListener.onDataChange(snapshot));
                return;
            }
            Map<String, Object> oldChildren = children(before);
            Map<String, Object> newChildren = children(after);
            for (Map.Entry<String, Object> entry : oldChildren.entrySet()) {
                if (!newChildren.containsKey(entry.getKey())) {
                    final DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                    events.add(() -> childListener.onChildRemoved(snapshot));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> entry : newChildren.entrySet()) {
                final DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                final String previousKey = previous;
                if (!oldChildren.containsKey(entry.getKey())) {
                    events.add(() -> childListener.onChildAdded(snapshot, previousKey));
                } else if (!Objects.equals(oldChildren.get(entry.getKey()), entry.getValue())) {
                    events.add(() -> childListener.onChildChanged(snapshot, previousKey));
                }
                previous = entry.getKey();
            }
        }
    }
}
