package com.mellelio.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.mellelio.R

/**
 * Tells that something went wrong; its OK button closes it.
 */
class ErrorDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_error, container, false)
        view.findViewById<Button>(R.id.error_ok_button).setOnClickListener {
            dismiss()
        }
        return view
    }

    /**
     * A request can fail after its screen has stopped: the dialog is then added without the state
     * check and shows when the screen comes back. Once the screen is destroyed it is dropped.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }
}
