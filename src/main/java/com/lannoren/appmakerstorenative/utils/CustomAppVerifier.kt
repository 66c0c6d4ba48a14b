/*
 * Reports whether this build's application ID equals one fixed value.
 */
package com.lannoren.appmakerstorenative.utils

import com.lannoren.appmakerstorenative.BuildConfig

class CustomAppVerifier {
    companion object{
        fun isWeGou(): Boolean {
            return BuildConfig.APPLICATION_ID == "pro.pifagou.appWeGou"
        }
    }
}
