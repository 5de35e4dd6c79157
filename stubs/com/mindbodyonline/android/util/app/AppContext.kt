// Stand-in for Mindbody's SDK, not rebuilt here: keeps what it is handed.
package com.mindbodyonline.android.util.app

import android.content.Context

object AppContext {
    var context: Context? = null
        private set

    fun initialize(context: Context) {
        this.context = context
    }
}
