package com.weldaza.fma.util

import android.content.Context
import android.content.Intent
import com.weldaza.fma.TutorialActivity

object TutorialLauncher {

    /**
     * Starts the tutorial on every call, with no seen check of its own.
     */
    fun launch(context: Context) {
        // Started from the Application, which is no activity, so it needs a task of its own.
        context.startActivity(Intent(context, TutorialActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
