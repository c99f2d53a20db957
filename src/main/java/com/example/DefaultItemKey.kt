package com.example

/**
 * Returns null for every item, so items get no explicit key.
 */
object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(it: Any?) = null
}
