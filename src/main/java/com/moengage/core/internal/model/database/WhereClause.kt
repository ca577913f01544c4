package com.moengage.core.internal.model.database

/**
 * A selection with `?` placeholders and the values bound to them.
 */
class WhereClause(val clause: String, val args: Array<String>)
