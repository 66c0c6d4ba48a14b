/*
 * A dialog that checks an email address and, with an optional message, posts it as an attendee of
 * one event. It uses its own spice manager, which runs only between onStart and onStop. On success
 * it tells the listener given to newInstance and closes itself. When any request finishes, the
 * attend button is enabled again.
 */
package com.lannoren.appmakerstorenative.gadgets.events

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.EventsCreateAttendeeRequest
import kotlinx.android.synthetic.main.fragment_gadget_events_attend_dialog.*

/**
 * Asks to attend an event: an email address and an optional message for the organiser. The
 * listener hears of the new guest entry.
 */
class EventsAttendDialogFragment : DialogFragment() {

    // The dialog owns this manager, so its requests follow the dialog's own start and stop, not
    // the hosting screen's.
    private val mSpiceManager = AppSpiceManager()
    // Set only by newInstance and not kept in the arguments. A dialog recreated by the system
    // therefore has no listener, and the success callback does nothing.
    private var mListener: AttendeeActionsListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NORMAL keeps the window title that onViewCreated sets.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_events_attend_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog.setTitle(R.string.attend)
        btnAttend.setOnClickListener { attend() }
    }

    override fun onStart() {
        super.onStart()
        mSpiceManager.start(activity)
    }

    override fun onStop() {
        mSpiceManager.shouldStop()
        super.onStop()
    }

    private fun attend() {
        val email = etEmail.text.toString().trim()
        when {
            // The trimmed input is checked in order: first for emptiness, then against the
            // platform's email pattern. A failure marks the field and nothing is sent.
            TextUtils.isEmpty(email) -> etEmail.error = getString(R.string.formvalidations_empty)
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> etEmail.error = getString(R.string.formvalidations_not_email)
            else -> {
                // Disabling the button stops a second request from being sent while one is still
                // running.
                btnAttend.isEnabled = false
                // arguments!! throws if the dialog was built without newInstance.
                val request = EventsCreateAttendeeRequest(activity, arguments!!.getLong(ARG_GADGET_ID),
                        arguments!!.getLong(ARG_EVENT_ID), email, etMessage.text.toString())
                mSpiceManager.execute(request, object : BaseErrorRequestListener<Void>(activity) {
                    override fun onRequestSuccess(result: Void?) {
                        mListener?.onAttendeeCreated()
                        // dismissAllowingStateLoss still closes the dialog if the response arrives
                        // after the host has saved its state.
                        dismissAllowingStateLoss()
                    }

                    override fun onRequestFinished(isSuccess: Boolean) {
                        // The ?. skips re-enabling the button when its view is gone, for example
                        // after the dialog closed on success.
                        btnAttend?.isEnabled = true
                    }
                })
            }
        }
    }

    interface AttendeeActionsListener {
        fun onAttendeeCreated()
    }

    companion object {
        const val TAG = "EventsAttendDialogFragment"
        private const val ARG_GADGET_ID = "gadget_id"
        private const val ARG_EVENT_ID = "event_id"

        fun newInstance(gadgetId: Long, eventId: Long, listener: AttendeeActionsListener): EventsAttendDialogFragment {
            val fragment = EventsAttendDialogFragment()
            fragment.arguments = Bundle().apply {
                putLong(ARG_GADGET_ID, gadgetId)
                putLong(ARG_EVENT_ID, eventId)
            }
            fragment.mListener = listener
            return fragment
        }
    }
}
