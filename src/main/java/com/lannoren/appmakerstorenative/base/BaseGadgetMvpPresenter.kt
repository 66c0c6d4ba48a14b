package com.lannoren.appmakerstorenative.base

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import com.lannoren.appmakerstorenative.data.network.ErrorRequestListener
import com.lannoren.appmakerstorenative.data.realm.GadgetSettings
import com.lannoren.appmakerstorenative.data.realm.RealmGadget

/**
 * A presenter of a gadget's screen: the attached view, and the gadget it shows from the view's
 * Realm.
 */
abstract class BaseGadgetMvpPresenter<V : GadgetMvpView> : MvpPresenter<V> {

    var view: V? = null
        private set

    val isViewAttached: Boolean
        get() = view != null

    /**
     * 0 while no view is attached.
     */
    val gadgetId: Long
        get() = view?.gadgetId ?: 0

    /**
     * Queried afresh on every read, so it is null while no view is attached or when the view's
     * Realm holds no gadget with this id.
     */
    val realmGadget: RealmGadget?
        get() = view?.realmInstance?.where(RealmGadget::class.java)?.equalTo("id", gadgetId)?.findFirst()

    val gadgetSettings: GadgetSettings?
        get() = realmGadget?.settings

    /**
     * The presenter holds the view until detachView, and results are delivered to it only in
     * between.
     */
    override fun attachView(view: V) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }

    /** A request's listener: a success goes to onSuccess while a view is attached, a failure to the view's error. */
    protected fun <T> listener(onSuccess: (T?) -> Unit): ErrorRequestListener<T> = object : ErrorRequestListener<T> {
        override fun onRequestSuccess(result: T?) {
            // A result that arrives after detachView is dropped, so onSuccess runs only while a
            // view is attached.
            if (isViewAttached) {
                onSuccess(result)
            }
        }

        // Failures have no attached check, but the ?. calls make each step do nothing once the
        // view is gone.
        override fun onRequestFailure(code: Int, response: ErrorResponse?) {
            // false for isEmptyData: a failed request is not reported as an empty result.
            view?.stopProgress(false)
            val message = response?.error?.message
            // The server's message wins; the generic string is shown only when the body gives
            // none.
            if (message == null) view?.showError(R.string.error_request_error) else view?.showError(message)
        }

        override fun onNoNetwork() {
            view?.stopProgress(false)
            view?.showError(R.string.error_no_connection)
        }
    }
}
