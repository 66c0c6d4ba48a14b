package com.lannoren.appmakerstorenative.gadgets.take_away.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lannoren.appmakerstorenative.GadgetActivity
import com.lannoren.appmakerstorenative.ThemedActivity

/**
 * Hosts a take-away gadget's screens.
 */
class TakeAwayActivity : GadgetActivity() {

    companion object {
        fun getStartIntent(context: Context, fragmentName: String, args: Bundle?): Intent =
                ThemedActivity.getStartIntent(context, TakeAwayActivity::class.java, fragmentName, args)
    }
}
