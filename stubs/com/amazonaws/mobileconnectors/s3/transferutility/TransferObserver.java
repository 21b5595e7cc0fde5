// Stand-in for the AWS S3 TransferObserver (S3 is a server that can't be had here): hands one
// transfer's events to its listener on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

public class TransferObserver {
  private final int id;
  private final Handler main = new Handler(Looper.getMainLooper());
  private TransferListener listener;

  TransferObserver(int id) {
    this.id = id;
  }

  public void setTransferListener(TransferListener listener) {
    this.listener = listener;
  }

  void progress(long current, long total) {
    main.post(() -> { if (listener != null) listener.onProgressChanged(id, current, total); });
  }

  void state(TransferState state, Exception error) {
    main.post(() -> {
      if (listener == null) return;
      if (error != null) listener.onError(id, error);
      listener.onStateChanged(id, state);
    });
  }
}
