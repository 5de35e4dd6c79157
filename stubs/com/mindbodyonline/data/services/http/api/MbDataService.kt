// Stand-in for Mindbody's SDK, not rebuilt here: keeps what it is handed.
package com.mindbodyonline.data.services.http.api

import com.mindbodyonline.android.util.api.service.auth.UserProvider

class MbDataService(private val environment: String) : UserProvider {
    fun getEnvironment() = environment

    companion object {
        private val instance = MbDataService("production")

        fun getServiceInstance() = instance
    }
}
