/*
 * Kotlin extension functions that apply the settings-driven theme to drawables, views and
 * contexts, handing contrast choices to AppThemeUtils so colors are chosen the same way
 * everywhere; a MainActivity receiver or an isMain flag selects the main palette.
 */
@file:JvmName("AppThemeUtilsKt")

package com.lannoren.appmakerstorenative.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.SearchView
import android.widget.ImageView
import android.widget.TextView

import com.lannoren.appmakerstorenative.MainActivity
import com.lannoren.appmakerstorenative.R

/**
 * A null receiver returns null. Otherwise the drawable is mutated before tinting, so the tint does
 * not spread to other users of the same resource, and a missing resource throws at the non-null
 * assertion.
 */
fun Context?.getCompatTintedDrawable(@DrawableRes drawableRes: Int, isMain: Boolean = false): Drawable? {
    return this?.let { context ->
        val drawable = ContextCompat.getDrawable(context, drawableRes)?.mutate()!!
        val tintedDrawable = DrawableCompat.wrap(drawable)

        val contrastToWhite = AppThemeUtils.getContrastToWhiteColor(isMain)
        DrawableCompat.setTint(tintedDrawable!!, contrastToWhite)

        tintedDrawable
    }
}

fun SearchView.setThemedIcon(isMain: Boolean) {
    val settings = AppContentSettings.getInstance()
    // A light palette gets the dark search icon and a dark palette the light one; if there is no
    // search button view, nothing changes.
    val isForegroundTheme = if (isMain) settings.isMainLight else settings.isLight
    val searchIcon = findViewById<ImageView?>(R.id.search_button)
    searchIcon?.setImageResource(if (isForegroundTheme) R.drawable.ic_search_dark else R.drawable.ic_search_light)
}

fun TextView.setThemedTextColor(isMain: Boolean) {
    setTextColor(AppThemeUtils.getContrastToWhiteColor(isMain))
}

fun TextView.setInverseTextColorWithShadow(isLight: Boolean) {
    setTextColor(if (isLight) Color.BLACK else Color.WHITE)
    // The shadow uses the color opposite the text, with radius 2 and offset 1,1 pixels, so the
    // text stays readable over any background.
    setShadowLayer(2f, 1f, 1f, if (isLight) Color.WHITE else Color.BLACK)
}

fun Context.getThemedPrimaryColor(): Int {
    val settings = AppContentSettings.getInstance()
    return when (this) {
        is MainActivity -> settings.mainBackgroundColor
        else -> settings.backgroundColor
    }
}

fun Context.getThemedSecondaryColor() : Int {
    val settings = AppContentSettings.getInstance()
    return when (this) {
        is MainActivity -> settings.secondaryMainBackgroundColor
        else -> settings.secondaryBackgroundColor
    }
}

fun Context.getThemedTertiaryColor(): Int {
    val settings = AppContentSettings.getInstance()
    return when (this) {
        is MainActivity -> settings.tertiaryMainBackgroundColor
        else -> settings.tertiaryBackgroundColor
    }
}

fun Context.getContrastToWhiteColor(): Int {
    val isMainActivity = this is MainActivity
    return AppThemeUtils.getContrastToWhiteColor(isMainActivity)
}
