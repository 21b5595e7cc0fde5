// Stand-in for FirebaseUI's FirebaseListAdapter (the served versions take other arguments and need
// the real Firebase client): a list adapter over a reference's children, in key order, kept in
// step with them; each child map becomes an instance of the model class through its setters.
package com.firebase.ui.database;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class FirebaseListAdapter<T> extends BaseAdapter {
  private final Activity activity;
  private final Class<T> modelClass;
  private final int layout;
  private final List<T> models = new ArrayList<>();
  private final Query ref;
  private final ValueEventListener listener;

  public FirebaseListAdapter(Activity activity, Class<T> modelClass, int modelLayout, Query ref) {
    this.activity = activity;
    this.modelClass = modelClass;
    this.layout = modelLayout;
    this.ref = ref;
    listener = ref.addValueEventListener(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot snapshot) {
        models.clear();
        if (snapshot.getValue() instanceof Map)
          for (Object child : new TreeMap<>((Map<?, ?>) snapshot.getValue()).values()) models.add(toModel((Map<?, ?>) child));
        notifyDataSetChanged();
      }

      @Override
      public void onCancelled(DatabaseError error) {}
    });
  }

  /** Stops listening to the reference. */
  public void cleanup() {
    ref.removeEventListener(listener);
  }

  private T toModel(Map<?, ?> values) {
    try {
      T model = modelClass.getDeclaredConstructor().newInstance();
      for (Map.Entry<?, ?> e : values.entrySet()) {
        String key = String.valueOf(e.getKey());
        // Only one-argument setters named after a key are called, and each gets the raw stored
        // value. Firebase's own mapping also fills public fields and converts numbers to the
        // field's type, which this stub does not do.
        for (Method m : modelClass.getMethods())
          if (m.getParameterCount() == 1 && m.getName().equals("set" + Character.toUpperCase(key.charAt(0)) + key.substring(1)))
            m.invoke(model, e.getValue());
      }
      return model;
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }

  protected abstract void populateView(View v, T model, int position);

  @Override
  public int getCount() {
    return models.size();
  }

  @Override
  public T getItem(int position) {
    return models.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is the row position, whereas FirebaseUI's adapter derives it from the child's key.
    return position;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    if (view == null) view = activity.getLayoutInflater().inflate(layout, parent, false);
    populateView(view, models.get(position), position);
    return view;
  }
}
