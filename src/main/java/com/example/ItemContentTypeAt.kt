package com.example

import kotlin.jvm.internal.Lambda

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), (Int) -> Any? {
    /**
     * Index must be within items; out of range throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
