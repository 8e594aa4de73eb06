package com.mellelio.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.mellelio.R

/**
 * A progress indicator shown while a request runs. Screens keep one instance and show and dismiss
 * it around each request.
 */
class LoadingDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_loading, container, false)
    }

    /**
     * A request can end after its screen has stopped: the dialog then goes without the state
     * check. Once the screen is destroyed the dialog has no fragment manager and is left alone.
     */
    @Suppress("DEPRECATION")
    override fun dismiss() {
        if (fragmentManager != null) dismissAllowingStateLoss()
    }
}
