// Stand-in for Mindbody's SDK, not rebuilt here: keeps what it is handed.
package com.mindbodyonline.data.services

import android.content.Context
import com.mindbodyonline.android.api.sales.config.SalesConfig
import com.mindbodyonline.android.util.api.service.auth.TokenProvider

class DataServices private constructor(val context: Context) : TokenProvider {
    companion object {
        private var instance: DataServices? = null

        fun initialize(context: Context) {
            instance = DataServices(context)
        }

        fun getInstance() = instance!!
    }
}

class DataSalesConfig : SalesConfig
