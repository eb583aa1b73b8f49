/*
 * Stores and reads string values by key in one private SharedPreferences file, reopened through
 * the stored context on every call.
 */
package com.jaltavo.superconnext.source.Helper

import android.content.Context

class LocalData(context: Context) {
    var context: Context
    private val filename = "Super-Connect-data"

    fun write(key: String, data: String) {
        val sharedPref = context.getSharedPreferences(
            filename, Context.MODE_PRIVATE
        )
        val preferencesEditor = sharedPref.edit()
        preferencesEditor.putString(key, data)
        // apply saves in the background, so write returns before the value reaches disk.
        preferencesEditor.apply()
    }

    fun read(key: String): String? {
        val sharedPref = context.getSharedPreferences(
            filename, Context.MODE_PRIVATE
        )
        // Returns null when the key has never been written.
        return sharedPref.getString(key, null)
    }

    init {
        this.context = context
    }
}
