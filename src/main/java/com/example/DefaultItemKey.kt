package com.example

import kotlin.jvm.internal.Lambda

/**
 * Returns null for every item, so items get no explicit key.
 */
object DefaultItemKey : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(it: Any?) = null
}
