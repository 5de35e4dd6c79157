package com.weldaza.fma.util

import com.weldaza.fma.Application

/**
 * The start-up steps that run once the application has been created.
 */
object StartupInitializer {

    /**
     * Reads Application.instance, so this must run only after the application is created.
     */
    fun initialize() {
        Application.instance.runTutorialIfFirstLaunch()
    }
}
