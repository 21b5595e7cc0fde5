/*
 * The typeface is set in init after the superclass has applied the XML attributes, so the check
 * box takes the font from TypefaceFontCocon instead.
 */
package com.galderex.android.belladelegator.widgets

import android.content.Context
import android.support.v7.widget.AppCompatCheckBox
import android.util.AttributeSet
import com.galderex.android.belladelegator.utils.TypefaceFontCocon

/**
 * AppCompatCheckBox in the app's font.
 */
class GalderexCheckBox(context: Context, attrs: AttributeSet?) : AppCompatCheckBox(context, attrs) {
    init {
        typeface = TypefaceFontCocon.set(context)
    }
}
