package com.galderex.android.belladelegator.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Creates the Typeface used by other widgets.
 */
public class TypefaceFontCocon
{
  /**
   * Builds a new Typeface from the bundled asset on every call.
   */
  public static Typeface set(Context context)
  {
    return Typeface.createFromAsset(context.getAssets(), "fonts/kharabeesh.ttf");
  }
}
