// Stand-in for the app's log helper, which is not part of this project: hands on to android.util.Log.
package c.a

import android.util.Log

object a_2 {
    private const val TAG = "FMA"

    fun a(throwable: Throwable, message: String) {
        Log.e(TAG, message, throwable)
    }

    fun b(message: String, vararg args: Any?) {
        Log.d(TAG, String.format(message, *args))
    }
}
