package com.example

import kotlin.jvm.internal.Lambda

class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Lambda<Any>(1), (Int) -> Any {
    /**
     * Index must be within items; out of range throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int) = key(items[index])
}
