package com.lannoren.appmakerstorenative.base

/**
 * A screen's presenter: it drives the attached view and reacts to what the view reports.
 */
interface MvpPresenter<V> {

    /**
     * Called before viewIsReady; the presenter keeps this view until detachView.
     */
    fun attachView(view: V)

    fun detachView()

    /** The view is laid out and ready to be filled. */
    fun viewIsReady()
}
