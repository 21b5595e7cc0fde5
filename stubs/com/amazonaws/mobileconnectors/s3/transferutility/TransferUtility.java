// Stand-in for the AWS S3 TransferUtility (S3 is a server that can't be had here): it downloads
// <endpoint>/<bucket>/<key> into the file on a background thread and reports the progress and
// the outcome to the observer's listener on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TransferUtility {
  private static int lastId;
  private final AmazonS3Client s3;

  public TransferUtility(AmazonS3Client s3, Context context) {
    this.s3 = s3;
  }

  public TransferObserver download(String bucket, String key, File file) {
    final TransferObserver observer = new TransferObserver(++lastId);
    new Thread(() -> {
      try {
        HttpURLConnection connection = (HttpURLConnection) new URL(s3.getEndpoint() + bucket + "/" + key).openConnection();
        if (connection.getResponseCode() != 200) throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + key);
        long total = connection.getContentLengthLong();
        long done = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
          for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            done += n;
            observer.progress(done, total < 0 ? done : total);
          }
        }
        observer.state(TransferState.COMPLETED, null);
      } catch (Exception e) {
        file.delete();
        observer.state(TransferState.FAILED, e);
      }
    }).start();
    return observer;
  }
}
