// Stand-in for the Firebase Realtime Database (a server that can't be had here): one in-memory
// tree per process. Writes notify the value listeners on and above or below the written path,
// on the main thread, as the real client does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
  private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
  final Map<String, Object> root = new HashMap<>();
  final List<Object[]> listeners = new ArrayList<>(); // {Query, ValueEventListener}
  private long lastKeyTime;
  private int keySequence;

  public static FirebaseDatabase getInstance() {
    return INSTANCE;
  }

  public DatabaseReference getReference() {
    return new DatabaseReference(this, "");
  }

  /** A unique key that sorts after every key made before it. */
  synchronized String newKey() {
    long now = System.currentTimeMillis();
    keySequence = now == lastKeyTime ? keySequence + 1 : 0;
    lastKeyTime = now;
    return String.format("-%013d%04d", now, keySequence);
  }

  @SuppressWarnings("unchecked")
  synchronized Object read(String path) {
    Object node = root;
    for (String part : path.split("/")) {
      if (part.isEmpty()) continue;
      if (!(node instanceof Map)) return null;
      node = ((Map<String, Object>) node).get(part);
    }
    return copy(node);
  }

  @SuppressWarnings("unchecked")
  void write(String path, Object value) {
    synchronized (this) {
      Map<String, Object> node = root;
      String[] parts = path.split("/");
      for (int i = 0; i < parts.length - 1; i++) {
        Object child = node.get(parts[i]);
        if (!(child instanceof Map)) node.put(parts[i], child = new HashMap<String, Object>());
        node = (Map<String, Object>) child;
      }
      if (value == null) node.remove(parts[parts.length - 1]);
      else node.put(parts[parts.length - 1], copy(value));
    }
    for (Object[] entry : new ArrayList<>(listeners)) {
      String watched = ((Query) entry[0]).path;
      if (path.startsWith(watched) || watched.startsWith(path)) deliver((Query) entry[0], (ValueEventListener) entry[1]);
    }
  }

  void deliver(final Query query, final ValueEventListener listener) {
    new Handler(Looper.getMainLooper()).post(() -> {
      for (Object[] entry : listeners)
        if (entry[1] == listener) {
          listener.onDataChange(new DataSnapshot(query.value()));
          return;
        }
    });
  }

  @SuppressWarnings("unchecked")
  private static Object copy(Object value) {
    if (!(value instanceof Map)) return value;
    HashMap<String, Object> copy = new HashMap<>();
    for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) copy.put(e.getKey(), copy(e.getValue()));
    return copy;
  }
}
