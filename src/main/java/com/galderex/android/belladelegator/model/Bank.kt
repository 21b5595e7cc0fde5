/*
 * Bank with an id and a name; toString returns only the name, so views that render items through
 * toString show the name.
 */
package com.galderex.android.belladelegator.model

class Bank(val id: Int, val name: String) {
    override fun toString(): String {
        return name
    }
}
