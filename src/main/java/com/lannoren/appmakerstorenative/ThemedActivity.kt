/*
 * Hosts a single fragment whose class name and arguments travel in the intent's extras.
 * getStartIntent builds that intent for this class or a subclass, and onCreate applies the theme,
 * sets the layout, shows the up button and adds the fragment on first creation.
 */
package com.lannoren.appmakerstorenative

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.MenuItem

/**
 * Hosts one fragment, named in its intent, in the app's theme; the fragment sets the result.
 */
open class ThemedActivity : BaseAppActivity() {

    protected open val layoutId = R.layout.activity_container

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate builds the window, or it does not apply.
        applyTheme()
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        initToolbar()
        // On recreation the fragment manager restores the fragment itself; replacing it would swap
        // in a fresh instance and lose its state.
        if (savedInstanceState == null) {
            val fragment = Fragment.instantiate(this, intent.getStringExtra(EXTRA_FRAGMENT), intent.getBundleExtra(EXTRA_ARGS))
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow acts as the back key, so fragments that handle back see it too.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val EXTRA_FRAGMENT = "fragment"
        private const val EXTRA_ARGS = "args"

        fun getStartIntent(context: Context, fragmentName: String, args: Bundle?): Intent =
                getStartIntent(context, ThemedActivity::class.java, fragmentName, args)

        internal fun getStartIntent(context: Context, host: Class<out ThemedActivity>, fragmentName: String, args: Bundle?): Intent =
                Intent(context, host).putExtra(EXTRA_FRAGMENT, fragmentName).putExtra(EXTRA_ARGS, args)
    }
}
