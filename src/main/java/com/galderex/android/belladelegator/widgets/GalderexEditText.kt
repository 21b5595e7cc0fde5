package com.galderex.android.belladelegator.widgets

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.util.AttributeSet
import com.galderex.android.belladelegator.utils.TypefaceFontCocon

/**
 * AppCompatEditText in the app's font.
 */
class GalderexEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    init {
        typeface = TypefaceFontCocon.set(context)
    }

    /** An EditText always holds an Editable. */
    override fun getText(): Editable = super.getText()!!
}
