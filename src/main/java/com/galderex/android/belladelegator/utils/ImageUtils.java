package com.galderex.android.belladelegator.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galderex.android.belladelegator.model.UploadFile;

import java.io.ByteArrayOutputStream;

public class ImageUtils
{
  private static final int MAX_SIDE = 1024;

  /**
   * Decodes the image at path scaled down to at most MAX_SIDE pixels a side and returns it as JPEG
   * bytes under the given name; null when the file is not an image.
   */
  public static UploadFile compressImage(String path, String name)
  {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    options.inSampleSize = 1;
    while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE)
      options.inSampleSize *= 2;
    options.inJustDecodeBounds = false;
    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
    if (bitmap == null)
      return null;

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
    bitmap.recycle();

    UploadFile file = new UploadFile();
    file.setName(name);
    file.setImageBytes(out.toByteArray());
    return file;
  }
}
