package com.weldaza.fma.core

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.weldaza.fma.model.Gym
import com.weldaza.fma.model.GymInfo

/**
 * Reads the gym data that sign-in and gym picking keep in the "FMAPref" preferences:
 * - "com.weldaza.fma.GYMS": the gyms as a JSON array, `[{"id": 1, "name": "Downtown"}]`;
 * - "com.weldaza.fma.GYM_INFO": the gym info as a JSON object, `{"contact": {"phone": "555", "email": "a@b.c"}}`;
 * - "com.weldaza.fma.SELECTED_GYM_ID": the selected gym's id, an int.
 */
class CredentialsManager private constructor(private val prefs: SharedPreferences) {

    private val gson = Gson()

    /** Null when no gyms are stored. */
    fun getGyms(): List<Gym>? = prefs.getString(KEY_GYMS, null)?.let { gson.fromJson(it, Array<Gym>::class.java)?.toList() }

    /** -1 when no gym is selected. */
    fun getSelectedGymId(): Int = prefs.getInt(KEY_SELECTED_GYM_ID, -1)

    /**
     * Null when nothing is stored; malformed JSON makes Gson throw rather than return null.
     */
    fun getGymInfo(): GymInfo? = prefs.getString(KEY_GYM_INFO, null)?.let { gson.fromJson(it, GymInfo::class.java) }

    companion object {
        private const val PREFERENCES = "FMAPref"
        private const val KEY_GYMS = "com.weldaza.fma.GYMS"
        private const val KEY_GYM_INFO = "com.weldaza.fma.GYM_INFO"
        private const val KEY_SELECTED_GYM_ID = "com.weldaza.fma.SELECTED_GYM_ID"

        /**
         * Each call wraps the same private preferences file and caches nothing, so reads reflect
         * the latest writes.
         */
        fun getInstance(context: Context) =
                CredentialsManager(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE))
    }
}
