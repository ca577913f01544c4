package com.moengage.core.internal.model.database

import com.moengage.core.internal.storage.database.DbAdapter
import com.moengage.core.internal.storage.preference.SharedPrefHelper

/**
 * An instance's storage: its key-value preferences and its database.
 */
class DataAccessor(val preference: SharedPrefHelper, val dbAdapter: DbAdapter)
