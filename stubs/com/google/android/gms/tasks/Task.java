// Stand-in for Google Play services' Task (a host program the machines lack): an outcome that is
// already known, handed to listeners on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
  private final T result;

  public Task(T result) {
    this.result = result;
  }

  public boolean isSuccessful() {
    return result != null;
  }

  public T getResult() {
    return result;
  }

  public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
    new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
    return this;
  }
}
