/*
 * The typeface is set in init after the superclass constructor has applied the XML attributes, so
 * the font from TypefaceFontCocon replaces any typeface the attributes gave.
 */
package com.galderex.android.belladelegator.widgets

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import com.galderex.android.belladelegator.utils.TypefaceFontCocon

/**
 * AppCompatButton in the app's font.
 */
class GalderexButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {
    init {
        typeface = TypefaceFontCocon.set(context)
    }
}
