package com.moengage.campaigns.core.internal.utils

import com.moengage.core.Properties

/**
 * The attributes as event properties; a non-interactive event unless [isInteractive].
 */
internal fun Map<String, Any>.attributesToProperties(isInteractive: Boolean): Properties {
    val properties = Properties()
    forEach { (name, value) -> properties.addAttribute(name, value) }
    if (!isInteractive) properties.setNonInteractive()
    return properties
}
