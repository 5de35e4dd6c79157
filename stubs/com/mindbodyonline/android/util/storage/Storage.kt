// Stand-in for Mindbody's SDK, not rebuilt here: keeps what it is handed.
package com.mindbodyonline.android.util.storage

import android.content.Context

class SharedPreferencesStorage(val context: Context)

object StorageProvider {
    var storage: SharedPreferencesStorage? = null
        private set

    fun setStorage(storage: SharedPreferencesStorage) {
        this.storage = storage
    }
}
