/*
 * Starts a gadget's screen the same way GadgetActivity does, but in a theme without the action
 * bar.
 */
package com.lannoren.appmakerstorenative

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * A gadget's screen that brings its own toolbar.
 */
class GadgetActivityNoActionBar : GadgetActivity() {

    override fun applyTheme() {
        super.applyTheme()
        // Laid over the stored theme with force set, so its values win; it takes effect because
        // ThemedActivity calls applyTheme before super.onCreate.
        theme.applyStyle(R.style.NoActionBar, true)
    }

    companion object {
        fun start(activity: Activity, fragmentName: String?, args: Bundle) {
            activity.startActivity(getStartIntent(activity, fragmentName!!, args))
        }

        fun getStartIntent(context: Context, fragmentName: String, args: Bundle?): Intent =
                ThemedActivity.getStartIntent(context, GadgetActivityNoActionBar::class.java, fragmentName, args)
    }
}
