// Stand-in for Mindbody's SDK, not rebuilt here: keeps what it is handed.
package com.mindbodyonline.android.api.sales

import android.content.Context
import com.mindbodyonline.android.api.sales.config.SalesConfig
import com.mindbodyonline.android.util.api.service.auth.TokenProvider
import com.mindbodyonline.android.util.api.service.auth.UserProvider

object SalesApi {
    var environment: String? = null
        private set
    var config: SalesConfig? = null
        private set
    var tokenProvider: TokenProvider? = null
        private set
    var userProvider: UserProvider? = null
        private set

    fun initialize(context: Context, environment: String, config: SalesConfig) {
        this.environment = environment
        this.config = config
    }

    fun setTokenProvider(provider: TokenProvider) {
        tokenProvider = provider
    }

    fun setUserProvider(provider: UserProvider) {
        userProvider = provider
    }
}
