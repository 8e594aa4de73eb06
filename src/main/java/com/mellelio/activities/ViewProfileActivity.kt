/*
 * Shows the logged-in student's profile and lets each field be edited in its own dialog, and the
 * photo through an oval crop screen. Data flows from the session record into the views and the
 * dialog prefills. From there it passes through a dialog's positive button and a local validation
 * check into one of the update methods. Each update method first shows the shared non-cancelable
 * loading dialog on the main thread, then starts its work in a coroutine on the IO dispatcher. A
 * photo takes a longer path: crop result, bitmap, cached JPEG, compressed copy, preview, then
 * upload.
 */
package com.mellelio.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mellelio.R
import com.mellelio.dialog.LoadingDialog
import com.mellelio.glide.GlideApp
import com.mellelio.response.InitHome
import com.mellelio.utils.SessionManagement
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import de.hdodenhof.circleimageview.CircleImageView
import id.zelory.compressor.Compressor
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ViewProfileActivity : BaseActivity() {
    /**
     * Set in onCreate before any click listener can fire; every dialog method reads it for its
     * prefill, so it must be initialized before a dialog can open.
     */
    internal lateinit var student: InitHome.Data
    /**
     * Created on first access and reused by every update call, always under the tag
     * loading_dialog.
     */
    val loadingDialog by lazy {
        LoadingDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_profile)
        // Set before any update can show it, so the user cannot dismiss the spinner with back or
        // an outside tap while a request runs.
        loadingDialog.isCancelable = false
        // Read once here; each successful update replaces it with the profile the server returns,
        // and the dialogs are prefilled from it.
        student = SessionManagement.getStudentLoginData(this)
        findViewById<TextView>(R.id.full_name).text =
            "${student.first_name} ${student.last_name}"
        findViewById<TextView>(R.id.title_name).text =
            "${student.first_name} ${student.last_name}"
        findViewById<TextView>(R.id.email_text).text = student.email
        findViewById<TextView>(R.id.primary_mobile).text = student.mobile_number
        findViewById<TextView>(R.id.alt_mobile).text = student.alternate_number
        findViewById<TextView>(R.id.address_text).text = student.address

        // circleCropTransform fits the logo to the round image view; the source is taken directly
        // from the session record.
        GlideApp.with(this)
            .load(student.student_logo)
            .apply(RequestOptions.circleCropTransform())
            .into(findViewById<CircleImageView>(R.id.profile_image))

        findViewById<ImageView>(R.id.back_button).setOnClickListener {
            onBackPressed()
        }
        // The crop screen is started for a result, so its output returns through onActivityResult
        // under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE; the 1:1 ratio keeps the oval a circle
        // that matches the round profile image.
        findViewById<FloatingActionButton>(R.id.edit_photo).setOnClickListener {
            CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setCropShape(CropImageView.CropShape.OVAL)
                .setAspectRatio(1, 1)
                .start(this)
        }

        findViewById<ImageView>(R.id.edit_name).setOnClickListener {
            nameDialog()
        }

        findViewById<ImageView>(R.id.edit_email).setOnClickListener {
            emailDialog()
        }

        findViewById<ImageView>(R.id.edit_mobile).setOnClickListener {
            mobileDialog()
        }

        findViewById<ImageView>(R.id.edit_address).setOnClickListener {
            addressDialog()
        }


    }

    private fun nameDialog() {
        val alertDialog = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.update_name_dialog, null)
        alertDialog.setView(dialogView)
        val firstNameText = dialogView.findViewById<TextInputEditText>(R.id.first_name_input)
        val lastNameText = dialogView.findViewById<TextInputEditText>(R.id.last_name_input)
        firstNameText.setText(student.first_name)
        lastNameText.setText(student.last_name)
        // The null listener only makes the button exist. Its real listener is attached after show,
        // because the builder's own handling would dismiss the dialog on every click, including
        // clicks with invalid input.
        alertDialog.setPositiveButton("Update", null)
        alertDialog.setNegativeButton("Cancel", null)
        val myAlertDialog = alertDialog.create()
        myAlertDialog.setOnShowListener {
            // getButton only returns the button once the dialog has been shown, which is why the
            // listener is attached here.
            val button: Button = myAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener(
                NameDialogClickListener(
                    this,
                    myAlertDialog,
                    firstNameText,
                    lastNameText
                )
            )
        }
        myAlertDialog.show()
    }

    private fun emailDialog() {
        val alertDialog = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.update_email_dialog, null)
        alertDialog.setView(dialogView)
        val emailText = dialogView.findViewById<TextInputEditText>(R.id.email_input)
        emailText.setText(student.email)
        alertDialog.setPositiveButton("Update", null)
        alertDialog.setNegativeButton("Cancel", null)
        val myAlertDialog = alertDialog.create()
        myAlertDialog.setOnShowListener {
            val button: Button = myAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                val emailInput =emailText.text.toString()
                // Whitespace-only input such as "   " keeps the dialog open with an inline error;
                // any other text is accepted as typed.
                if(emailInput.isBlank()){
                    emailText.error ="Enter valid email"

                }else{
                    updateEmail(emailInput)
                    myAlertDialog.dismiss()
                }

            }

        }
        myAlertDialog.show()
    }

    private fun mobileDialog() {
        val alertDialog = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.update_mobile_dialog, null)
        alertDialog.setView(dialogView)
        val mobileText = dialogView.findViewById<EditText>(R.id.mobile_input)
        // The prefill comes from alternate_number, the same value shown in the alt_mobile view.
        mobileText.setText(student.alternate_number)
        alertDialog.setPositiveButton("Update", null)
        alertDialog.setNegativeButton("Cancel", null)
        val myAlertDialog = alertDialog.create()
        myAlertDialog.setOnShowListener {
            val button: Button = myAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                val mobileInput = mobileText.text.toString()
                // Only the length is checked: "98765" (5 characters) is rejected, while any 10
                // characters pass on to updateMobile.
                if (mobileInput.length != 10) {
                    mobileText.error = "Enter valid Number"

                } else {
                    updateMobile(mobileInput)
                    myAlertDialog.dismiss()
                }

            }

        }
        myAlertDialog.show()
    }

    private fun addressDialog() {
        val alertDialog = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.update_address_dialog, null)
        alertDialog.setView(dialogView)
        val addressText = dialogView.findViewById<EditText>(R.id.address_input)
        addressText.setText(student.address)
        alertDialog.setPositiveButton("Update", null)
        alertDialog.setNegativeButton("Cancel", null)
        val myAlertDialog = alertDialog.create()
        myAlertDialog.setOnShowListener {
            val button: Button = myAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                val addressInput =addressText.text.toString()
                // isEmpty, unlike the isBlank checks in the name and email dialogs, lets
                // whitespace-only input such as "  " through to updateAddress.
                if(addressInput.isEmpty()){
                    addressText.error ="Enter address"

                }else{
                    updateAddress(addressInput)
                    myAlertDialog.dismiss()
                }

            }

        }
        myAlertDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the crop's results are handled. Other results reach only the superclass.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            // Any other result code, such as the user backing out of the crop screen, falls
            // through with nothing done.
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                val mBitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, resultUri)
                // The full-quality JPEG written to the cache is the input for Compressor.
                // Compressor caps it at 400 by 400 pixels and quality 50, and the path of that
                // smaller copy is what gets uploaded.
                val file = bitmapToFile(mBitmap)
                val compressFile = Compressor(this)
                    .setMaxWidth(400)
                    .setMaxHeight(400)
                    .setQuality(50)
                    .compressToFile(file)
                val filePath = compressFile!!.path
                // The preview uses the in-memory cropped bitmap instead of the compressed file,
                // and skips the disk cache so this one-off image is not stored there.
                GlideApp.with(this)
                    .load(mBitmap)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.circleCropTransform())
                    .into(findViewById<CircleImageView>(R.id.profile_image))
                // Runs after the preview is set, so the new photo is already visible while the
                // upload runs.
                updatePhoto(filePath)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
                Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show()
            }
        }

    }

    private fun bitmapToFile(bitmap: Bitmap): File {
        // Uses a fixed name in cacheDir, so each crop overwrites the previous file instead of
        // adding a new one.
        val mDestinationFile = File(cacheDir, "profile.jpg")
        try {
            val outputStream: OutputStream = FileOutputStream(mDestinationFile)
            bitmap.compress(
                Bitmap.CompressFormat.JPEG,
                100,
                outputStream
            )
            outputStream.flush()
            outputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return mDestinationFile
    }

    private fun updatePhoto(
        filePath: String
    ) {
        loadingDialog.show(
            supportFragmentManager,
            "loading_dialog"
        )
        // The loading dialog must be shown here on the main thread; only the upload itself moves
        // to the IO dispatcher, keeping the UI responsive.
        CoroutineScope(Dispatchers.IO).launch {
            uploadPhoto(
                filePath
            )
        }
    }

     /**
      * Called from NameDialogClickListener only after both names have passed validation; it
      * follows the same show-then-launch order as the other update methods.
      */
     fun updateName(
         firstNameInput: String,
         lastNameInput: String
    ) {
        loadingDialog.show(
            supportFragmentManager,
            "loading_dialog"
        )
        // UpdateNameAction receives the activity itself, so it holds a reference to it for as long
        // as the coroutine runs.
        CoroutineScope(Dispatchers.IO).launch {
            UpdateNameAction(
                this@ViewProfileActivity,
                firstNameInput,
                lastNameInput
            ).perform()
        }
    }


    fun updateEmail(emailInput: String) {
        loadingDialog.show(
            supportFragmentManager,
            "loading_dialog"
        )
        CoroutineScope(Dispatchers.IO).launch {
            updateEmailOnMain(
                emailInput
            )
        }
    }

    /**
     * Receives only input that is exactly 10 characters long, as checked in mobileDialog.
     */
    fun updateMobile(mobileInput: String) {
        loadingDialog.show(
            supportFragmentManager,
            "loading_dialog"
        )
        CoroutineScope(Dispatchers.IO).launch {
            UpdateMobileAction(
                this@ViewProfileActivity,
                mobileInput
            ).perform()
        }
    }

    /**
     * Unlike the other update entry points, this one can receive whitespace-only text, because
     * addressDialog checks only for emptiness.
     */
    fun updateAddress(addressInput: String) {
        loadingDialog.show(
            supportFragmentManager,
            "loading_dialog"
        )
        CoroutineScope(Dispatchers.IO).launch {
            updateAddressOnMain(
                addressInput
            )
        }
    }

}
