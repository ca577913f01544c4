/*
 * Reads and writes one private SharedPreferences file for an instance. Every put saves with apply,
 * so reads in this process see the change at once while the disk write happens in the background.
 */
package com.moengage.core.internal.storage.preference

import android.content.Context

/**
 * An instance's key-value store, over the app's SharedPreferences file [name].
 */
class SharedPrefHelper(context: Context, name: String) {

    /**
     * MODE_PRIVATE keeps the file accessible only to this app.
     */
    private val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun contains(key: String): Boolean = preferences.contains(key)

    /**
     * defaultValue is returned when the key is absent, and the same holds for the boolean and long
     * getters.
     */
    fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun getLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()
}
