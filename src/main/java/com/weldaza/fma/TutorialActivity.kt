/*
 * Shows one full-screen button; tapping it records through the Application that the tutorial was
 * seen, then closes this activity.
 */
package com.weldaza.fma

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import com.weldaza.reformingfoundations.R

/**
 * The tutorial screen; its button marks the tutorial seen.
 */
class TutorialActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The button itself is the whole content view; no layout file is used.
        setContentView(Button(this).apply {
            setText(R.string.tutorial_done)
            setOnClickListener {
                Application.instance.markTutorialSeen()
                finish()
            }
        })
    }
}
