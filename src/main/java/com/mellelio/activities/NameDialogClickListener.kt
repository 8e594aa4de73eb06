/*
 * Checks the first- and last-name fields of the edit-name dialog when its positive button is
 * clicked. When both are filled it hands them to ViewProfileActivity.updateName and closes the
 * dialog. Otherwise the dialog stays open and shows an inline error.
 */
package com.mellelio.activities

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText

internal class NameDialogClickListener(
    private val activity: ViewProfileActivity,
    private val alertDialog: AlertDialog,
    private val firstNameText: TextInputEditText,
    private val lastNameText: TextInputEditText
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val firstNameInput = firstNameText.text.toString()
        val lastNameInput = lastNameText.text.toString()
        // Only one error is set per click: a blank first name, e.g. "  ", stops the check before
        // the last name is looked at.
        if (firstNameInput.isBlank()) {
            firstNameText.error = "Enter valid first name"
        } else {
            if (lastNameInput.isBlank()) {
                lastNameText.error = "Enter valid last name"
            } else {
                activity.updateName(firstNameInput, lastNameInput)
                alertDialog.dismiss()
            }
        }
    }
}
