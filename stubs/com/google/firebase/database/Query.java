// Stand-in for the Firebase Realtime Database's Query (a server that can't be had here): a path,
// optionally the children whose orderByChild value equals the equalTo value.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class Query {
  final FirebaseDatabase database;
  final String path;
  private final String orderBy;
  private final Object equalTo;

  Query(FirebaseDatabase database, String path, String orderBy, Object equalTo) {
    this.database = database;
    this.path = path;
    this.orderBy = orderBy;
    this.equalTo = equalTo;
  }

  public Query orderByChild(String child) {
    return new Query(database, path, child, equalTo);
  }

  public Query equalTo(String value) {
    return new Query(database, path, orderBy, value);
  }

  /** Registers the listener; it gets the current value, then every change. */
  public ValueEventListener addValueEventListener(ValueEventListener listener) {
    database.listeners.add(new Object[] {this, listener});
    database.deliver(this, listener);
    return listener;
  }

  public void removeEventListener(ValueEventListener listener) {
    database.listeners.removeIf(entry -> entry[1] == listener);
  }

  @SuppressWarnings("unchecked")
  Object value() {
    Object node = database.read(path);
    if (equalTo == null || !(node instanceof Map)) return node;
    HashMap<String, Object> matches = new HashMap<>();
    for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
      Object child = e.getValue();
      if (child instanceof Map && equalTo.equals(((Map<String, Object>) child).get(orderBy))) matches.put(e.getKey(), child);
    }
    return matches.isEmpty() ? null : matches;
  }
}
