/*
 * Serializable holder of its vararg arguments as Array<Any>; serializing it needs every element to
 * be serializable.
 */
package com.galderex.android.belladelegator.model

import java.io.Serializable

class Sender(vararg val type: Any) : Serializable
