package com.moengage.core

/**
 * The attributes of a tracked event, and whether the event counts as a user interaction.
 */
class Properties {

    internal val attributes = mutableMapOf<String, Any?>()
    internal var isInteractive = true
        private set

    fun addAttribute(attributeName: String, attributeValue: Any?): Properties = apply {
        attributes[attributeName] = attributeValue
    }

    fun setNonInteractive(): Properties = apply { isInteractive = false }
}
