/*
 * The typeface is set in init after the superclass constructor has read the attributes, so
 * TypefaceFontCocon's font replaces any typeface the layout gave.
 */
package com.galderex.android.belladelegator.widgets

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import com.galderex.android.belladelegator.utils.TypefaceFontCocon

/**
 * AppCompatTextView in the app's font.
 */
class GalderexTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        typeface = TypefaceFontCocon.set(context)
    }
}
