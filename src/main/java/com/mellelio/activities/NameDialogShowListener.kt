/*
 * Once the name dialog is shown, hands its positive button to a NameDialogClickListener along with
 * the activity, the dialog and both name fields.
 */
package com.mellelio.activities

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText

class NameDialogShowListener(val activity: ViewProfileActivity ,
                             val alertDialog: AlertDialog, val firstNameText: TextInputEditText, val lastNameText: TextInputEditText)
    : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface) {

        // AlertDialog buttons exist only after the dialog is shown, so the lookup is done here.
        val button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        button.setOnClickListener(NameDialogClickListener(activity, alertDialog, firstNameText, lastNameText))
    }

}
