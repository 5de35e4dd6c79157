// Stand-in for Mindbody's SDK, not rebuilt here: keeps what it is handed.
package com.mindbodyonline.android.util.api.service.auth

interface TokenProvider

interface UserProvider
