package com.example

/**
 * Returns null for every item, so all items share one content type.
 */
object DefaultContentType : (Any?) -> Any? {
    /**
     * The argument is ignored, so the result never depends on the item.
     */
    override fun invoke(it: Any?) = null
}
