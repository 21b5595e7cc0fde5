/*
 * Runs ImageUtils.compressImage off the main thread on the first two string arguments; subclasses
 * handle the resulting UploadFile on the main thread.
 */
package com.galderex.android.belladelegator.utils;

import android.os.AsyncTask;

import com.galderex.android.belladelegator.model.UploadFile;

public abstract class ImageCompressionAsyncTask extends AsyncTask<String, Void, UploadFile>
{
  @Override
  protected UploadFile doInBackground(String... strings)
  {
    // With no arguments or a null first path, compression is skipped and null is returned.
    return (strings.length == 0 || strings[0] == null) ? null :
            ImageUtils.compressImage(strings[0], strings[1]);
  }

  @Override
  protected abstract void onPostExecute(UploadFile uploadFile);
}
