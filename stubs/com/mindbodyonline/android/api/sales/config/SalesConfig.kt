// Stand-in for Mindbody's SDK, not rebuilt here: keeps what it is handed.
package com.mindbodyonline.android.api.sales.config

interface SalesConfig
