/*
 * Builds theme colors and drawables from the shared AppContentSettings singleton, reading it
 * afresh on every call so results follow its current values. There are two palettes, main and
 * regular, each with base, secondary and tertiary colors and a light flag. Callers choose one with
 * an isMain flag or by whether the Context is a MainActivity. Rounded backgrounds put a full-size
 * border shape under a background shape inset by one dp, so a thin ring shows, then add pressed
 * feedback as a ripple or as a state list, depending on API level.
 */
package com.lannoren.appmakerstorenative.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RectShape
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.view.View

import com.lannoren.appmakerstorenative.MainActivity
import com.lannoren.appmakerstorenative.R

import org.jetbrains.anko.dip

/**
 * Helpers for app theming
 */
object AppThemeUtils {

    /**
     * get 'inverse' text color according to background color
     * @param isMain - if true - get color for main setting
     */
    fun getInverseTextColor(isMain: Boolean): Int {
        // Main screens use the main palette's light flag and others use the regular one; a light
        // background gets black text and a dark one white.
        val isLight = if (isMain) {
            AppContentSettings.getInstance().isMainLight
        } else {
            AppContentSettings.getInstance().isLight
        }
        return if (isLight) Color.BLACK else Color.WHITE
    }

    fun getStateListDrawable(): StateListDrawable {

        val appSettings = AppContentSettings.getInstance()
        val shape = RectShape()

        val backgroundInactive = ShapeDrawable(shape)
        backgroundInactive.paint.color = Color.LTGRAY

        val backgroundActive = ShapeDrawable(shape)
        backgroundActive.paint.color = appSettings.backgroundColor

        val backgroundPressed = ShapeDrawable(shape)
        backgroundPressed.paint.color = appSettings.secondaryBackgroundColor

        // StateListDrawable takes the first entry whose states all match, so order matters: a
        // disabled view stays light grey even when pressed, pressed or checked views show the
        // secondary color, and the final empty set matches everything else.
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(-android.R.attr.state_enabled), backgroundInactive)
        drawable.addState(intArrayOf(android.R.attr.state_pressed), backgroundPressed)
        drawable.addState(intArrayOf(android.R.attr.state_checked), backgroundPressed)
        drawable.addState(intArrayOf(), backgroundActive)
        return drawable
    }

    fun getRoundedButtonDrawable(context: Context): Drawable {

        val appSettings = AppContentSettings.getInstance()

        // A MainActivity context selects the main palette; any other context, including an
        // application context, gets the regular one.
        val isMain = context is MainActivity

        val backgroundColor = if (isMain) appSettings.mainBackgroundColor
        else appSettings.backgroundColor

        val pressedColor = if (isMain) appSettings.secondaryMainBackgroundColor
        else appSettings.secondaryBackgroundColor

        val rippleColor = if (isMain) appSettings.tertiaryMainBackgroundColor
        else appSettings.tertiaryBackgroundColor


        val shape = getRoundRectShape(context)

        val border = ShapeDrawable(shape)
        border.paint.color = ContextCompat.getColor(context, android.R.color.darker_gray)

        val background = ShapeDrawable(shape)
        background.paint.color = backgroundColor

        // The background is inset by this shift on every side, so the darker grey border layer
        // beneath shows as a one-dp ring.
        val shift = context.dip(1)

        val colorActive = LayerDrawable(arrayOf(border, InsetDrawable(background, shift)))

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // The pressed state maps to the secondary color, and every other state, through the
            // empty set, maps to the tertiary color.
            val rippleStates = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf())

            val colors = intArrayOf(pressedColor, rippleColor)
            val rippleColorList = ColorStateList(rippleStates, colors)
            RippleDrawable(rippleColorList, colorActive.mutate(), null)

        } else {
            // Older platforms have no ripple, so the pressed look is a second layered drawable
            // with the same border around the secondary color.
            val backgroundPressed = ShapeDrawable(shape)
            backgroundPressed.paint.color = pressedColor

            val layerPressed = LayerDrawable(arrayOf(border, InsetDrawable(backgroundPressed, shift)))

            val drawable = StateListDrawable()
            drawable.addState(intArrayOf(android.R.attr.state_pressed), layerPressed)
            drawable.addState(intArrayOf(), colorActive)

            drawable
        }
    }

    private fun getRoundRectShape(context: Context): RoundRectShape {
        val cornerRadius = context.resources.getDimension(R.dimen.rounded_button_corner)
        // RoundRectShape takes eight values, an x and y radius for each of four corners; null
        // inset and inner radii give a solid rounded rectangle.
        val radius = floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius)
        return RoundRectShape(radius, null, null)
    }

    fun setMainRoundedDrawable(context: Context, view: View) {
        val appSettings = AppContentSettings.getInstance()
        val backgroundColor = appSettings.mainBackgroundColor
        val pressedColor = appSettings.secondaryMainBackgroundColor

        val shape = getRoundRectShape(context)

        val border = ShapeDrawable(shape)
        // Here the ring is drawn in the main secondary color, not grey.
        border.paint.color = pressedColor

        val background = ShapeDrawable(shape)
        background.paint.color = backgroundColor

        val shift = context.resources.getDimensionPixelSize(R.dimen.one_dp)

        val colorActive = LayerDrawable(arrayOf(border, InsetDrawable(background, shift)))

        // Padding is saved first because setting a background drawable can replace the view's
        // padding with the drawable's own, and it is reapplied afterwards.
        val paddingStart = view.paddingLeft
        val paddingEnd = view.paddingRight
        val paddingBottom = view.paddingBottom
        val paddingTop = view.paddingTop

        ViewCompat.setBackground(view, colorActive)

        view.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
    }

    fun getBadgeDrawable(context: Context): Drawable {
        val appSettings = AppContentSettings.getInstance()
        val radius = context.resources.getDimension(R.dimen.rounded_button_corner)
        val border = context.resources.getDimensionPixelSize(R.dimen.one_dp)


        // The badge is a rounded fill in the main secondary color with a one-dp light grey stroke.
        val shape = GradientDrawable()
        shape.cornerRadius = radius
        shape.setColor(appSettings.secondaryMainBackgroundColor)
        shape.setStroke(border, ContextCompat.getColor(context, R.color.ams_light_gray))

        return shape
    }


    fun getColoredBadge(context: Context, color: Int): Drawable {
        val cornerRadius = context.resources.getDimension(R.dimen.default_margin_small)
        val shape = RoundRectShape(floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius), null, null)

        val background = ShapeDrawable(shape)
        background.paint.color = color

        return background
    }


    /**
     * Light themes use the secondary color and dark themes use the base color, both from the
     * regular palette.
     */
    fun getBackgroundColor() = with(AppContentSettings.getInstance()) {
        if (isLight) secondaryBackgroundColor
        else backgroundColor
    }

    /**
     * isMain picks both the light flag and the palette, so the two are never mixed; a light
     * palette returns its tertiary color, otherwise its base color.
     */
    fun getContrastToWhiteColor(isMain: Boolean) = with(AppContentSettings.getInstance()) {
        val isForegroundTheme = if (isMain) this.isMainLight else isLight
        if (isForegroundTheme) {
            if (isMain) this.tertiaryMainBackgroundColor else this.tertiaryBackgroundColor
        } else {
            if (isMain) this.mainBackgroundColor else this.backgroundColor
        }
    }
}
