/*
 * Completes a user's account after OTP verification. The form is prefilled from the VerifyOTP.Data
 * passed in the launching intent, and the user can pick a profile photo through the cropper, which
 * is shrunk into a cache file before the form goes to the profile-setup endpoint. The imagePath
 * field links the two flows: onActivityResult replaces its "default" value with the compressed
 * file path, and the submit handler uses it to choose between the multipart overload and the
 * text-only overload of updateProfile. On success the app restarts SplashActivity in a fresh task
 * and finishes; otherwise it shows a toast and keeps the form open.
 */
package com.mellelio.activities.login

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mellelio.R
import com.mellelio.activities.JavaUtils
import com.mellelio.activities.SplashActivity
import com.mellelio.dialog.LoadingDialog
import com.mellelio.glide.GlideApp
import com.mellelio.response.VerifyOTP
import com.mellelio.retrofit.NetworkClient
import com.mellelio.retrofit.NoConnectivityException
import com.google.android.material.textfield.TextInputEditText
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import id.zelory.compressor.Compressor
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import retrofit2.HttpException

class AccountSetupActivity : AppCompatActivity() {

    /**
     * Built lazily, so the dialog fragment is only created on the first submit that passes
     * validation.
     */
    val loadingDialog by lazy { LoadingDialog() }
    /**
     * Assigned in onCreate from the intent extra; it supplies the prefilled values and the
     * student_id sent with every request.
     */
    private lateinit var data: VerifyOTP.Data
    /**
     * Stays "default" until a crop succeeds, so a submit with no photo takes the overload that
     * sends no file part.
     */
    private var imagePath: String = "default"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_setup)

        // Launching this screen without a "data" extra throws here.
        data = intent.getParcelableExtra<VerifyOTP.Data>("data")!!

        // Only the name, address and email are prefilled; both password fields start empty and
        // must be typed.
        findViewById<TextInputEditText>(R.id.first_name_input).apply { setText(data.first_name) }
        findViewById<TextInputEditText>(R.id.last_name_input).apply { setText(data.last_name) }
        findViewById<TextInputEditText>(R.id.address_input).apply { setText(data.address) }
        findViewById<TextInputEditText>(R.id.email_text).apply { setText(data.email) }

        // Disk caching is turned off for this load, and the circle crop matches the oval shape
        // used by the cropper.
        GlideApp.with(this)
            .load(data.profile_image)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
            .apply(RequestOptions.circleCropTransform())
            .into(findViewById<ImageView>(R.id.imageView9))

        // Every field is read again on each click, so edits made after prefilling are what gets
        // sent.
        findViewById<AppCompatButton>(R.id.submit_button).setOnClickListener {
            val firstName = findViewById<TextInputEditText>(R.id.first_name_input).text.toString()
            val lastName = findViewById<TextInputEditText>(R.id.last_name_input).text.toString()
            val email = findViewById<TextInputEditText>(R.id.email_text).text.toString()
            val password = findViewById<TextInputEditText>(R.id.password_input).text.toString()
            val cpassword = findViewById<TextInputEditText>(R.id.cpassword_input).text.toString()
            val address = findViewById<TextInputEditText>(R.id.address_input).text.toString()

            // The checks run in order and the first failure shows its toast and sends nothing.
            // With a first name of "A" and an empty last name, the user sees "Enter Last Name". An
            // eight-character password such as "abc12345" passes the length check, while seven
            // characters fail. Email and address are not checked, so empty values are sent as they
            // are.
            if (firstName.isEmpty()) {
                Toast.makeText(this, "Enter First Name", Toast.LENGTH_SHORT).show()
            } else if (lastName.isEmpty()) {
                Toast.makeText(this, "Enter Last Name", Toast.LENGTH_SHORT).show()
            } else if (password.length < 8) {
                Toast.makeText(this, "Password should be of 8 characters", Toast.LENGTH_SHORT).show()
            } else if (password != cpassword) {
                Toast.makeText(this, "Password should match !", Toast.LENGTH_SHORT).show()
            } else {

                // The dialog is shown here and dismissed in the finally block of whichever
                // overload runs.
                loadingDialog.show(supportFragmentManager, "loading_dialog")

                if (imagePath == "default") {
                    updateProfile(
                        firstName,
                        lastName,
                        email,
                        password,
                        cpassword,
                        address,
                        data.student_id
                    )
                } else {
                    updateProfile(
                        imagePath, firstName, lastName, email, password,
                        cpassword, address, data.student_id
                    )
                }
            }

        }

        // The crop is locked to a 1:1 oval, and its result comes back through onActivityResult
        // under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        findViewById<AppCompatButton>(R.id.upload_image_button).setOnClickListener {
            CropImage
                .activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setCropShape(CropImageView.CropShape.OVAL)
                .setAspectRatio(1, 1)
                .start(this)
        }

    }

    /**
     * The data parameter shadows the VerifyOTP.Data field of the same name inside this method.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            // The cropper result is read before resultCode is checked, because both the OK branch
            // and the error branch use it.
            val result = CropImage.getActivityResult(data)

            // When the user cancels the crop, neither branch matches, so imagePath and the preview
            // keep their previous state.
            when (resultCode) {
                Activity.RESULT_OK -> {

                    val bitmap = MediaStore.Images.Media.getBitmap(this@AccountSetupActivity.contentResolver, result.uri)
                    // The cropped bitmap is written to a file first because Compressor works on a
                    // File.
                    val file = bitmapToFile(bitmap)

                    // The image is limited to 400 by 400 pixels at JPEG quality 50 to keep the
                    // upload small.
                    val compressFile = Compressor(this)
                        .setMaxWidth(400)
                        .setMaxHeight(400)
                        .setQuality(50)
                        .compressToFile(file)

                    // From now on, submit uses the multipart overload with this compressed file.
                    imagePath = compressFile!!.path

                    // The preview is drawn from the in-memory bitmap, not from the compressed file
                    // that gets uploaded.
                    GlideApp.with(this)
                        .load(bitmap)
                        .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                        .apply(RequestOptions.circleCropTransform())
                        .into(findViewById<ImageView>(R.id.imageView9))
                }
                CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> {
                    Toast.makeText(this, result.error.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Writes to the fixed name profile.jpg in cacheDir, so each new pick overwrites the last one.
     * An IOException is only printed, and the file is returned anyway.
     */
    private fun bitmapToFile(bitmap: Bitmap): File {
        val file = File(cacheDir, "profile.jpg")
        try {
            val stream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return file
    }

    /**
     * A coroutine is launched on IO, but its whole body is switched straight to Main. The request,
     * the toasts and the navigation therefore all run in the Main context.
     */
    private fun updateProfile(
        filePath: String, firstName: String, lastName: String, email: String,
        password: String, cpassword: String, address: String, studentId: String
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                try {

                    // The file part comes from the path built in onActivityResult, and the text
                    // fields go alongside it as separate RequestBody parts.
                    val body = JavaUtils.prepareFilePart(filePath)
                    // The map keys are the form field names the endpoint receives; the confirm
                    // password is not among them.
                    val map = HashMap<String, RequestBody>()
                    map["first_name"] = JavaUtils.toRequestBody(firstName)
                    map["last_name"] = JavaUtils.toRequestBody(lastName)
                    map["email"] = JavaUtils.toRequestBody(email)
                    map["address"] = JavaUtils.toRequestBody(address)
                    map["password"] = JavaUtils.toRequestBody(password)
                    map["student_id"] = JavaUtils.toRequestBody(studentId)

                    val api = NetworkClient.create(this@AccountSetupActivity)
                    val response = api.setupUserProfile(body, map)
                    // Success requires both an HTTP success and a true status in the body. A null
                    // body on a successful response throws here and lands in the generic catch.
                    if (response.isSuccessful && response.body()!!.status) {
                        Toast.makeText(this@AccountSetupActivity, "Profile Updated Please login !!", Toast.LENGTH_SHORT).show()
                        val intent = Intent(this@AccountSetupActivity, SplashActivity::class.java)
                        // CLEAR_TASK combined with NEW_TASK removes the current task, so Back
                        // cannot return to this form after SplashActivity starts.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("EXIT", true)
                        startActivity(intent)
                        finish()
                    }else if (response.isSuccessful && !response.body()!!.status ){
                        Toast.makeText(this@AccountSetupActivity, response.body()!!.message, Toast.LENGTH_SHORT).show()
                    }
                } catch (exception: HttpException) {
                    Toast.makeText(this@AccountSetupActivity, exception.message, Toast.LENGTH_SHORT).show()
                } catch (exception: NoConnectivityException) {
                    Toast.makeText(this@AccountSetupActivity, exception.message, Toast.LENGTH_SHORT).show()
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    Toast.makeText(this@AccountSetupActivity, "OOPS!! Something went wrong", Toast.LENGTH_SHORT).show()
                } finally {
                    // The dialog is dismissed here on every outcome, including after finish() on
                    // success.
                    loadingDialog.dismiss()
                }
            }
        }
    }

    /**
     * Same flow as the file overload, but it builds no file part and calls the setupUserProfile
     * variant that takes only the text map.
     */
    private fun updateProfile(
        firstName: String, lastName: String, email: String,
        password: String, cpassword: String, address: String, studentId: String
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                try {
                    val map = HashMap<String, RequestBody>()
                    map["first_name"] = JavaUtils.toRequestBody(firstName)
                    map["last_name"] = JavaUtils.toRequestBody(lastName)
                    map["email"] = JavaUtils.toRequestBody(email)
                    map["address"] = JavaUtils.toRequestBody(address)
                    map["password"] = JavaUtils.toRequestBody(password)
                    map["student_id"] = JavaUtils.toRequestBody(studentId)

                    val api = NetworkClient.create(this@AccountSetupActivity)
                    val response = api.setupUserProfile(map)
                    if (response.isSuccessful && response.body()!!.status) {
                        Toast.makeText(this@AccountSetupActivity, "Profile Updated Please login !!", Toast.LENGTH_SHORT).show()
                        val intent = Intent(this@AccountSetupActivity, SplashActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("EXIT", true)
                        startActivity(intent)
                        finish()
                    }else if (response.isSuccessful && !response.body()!!.status ){
                        Toast.makeText(this@AccountSetupActivity, response.body()!!.message, Toast.LENGTH_SHORT).show()
                    }
                } catch (exception: HttpException) {
                    Toast.makeText(this@AccountSetupActivity, exception.message, Toast.LENGTH_SHORT).show()
                } catch (exception: NoConnectivityException) {
                    Toast.makeText(this@AccountSetupActivity, exception.message, Toast.LENGTH_SHORT).show()
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    Toast.makeText(this@AccountSetupActivity, "OOPS!! Something went wrong", Toast.LENGTH_SHORT).show()
                } finally {
                    // This finally block plays the same role as the one in the file overload: it
                    // closes the dialog opened by the submit handler.
                    loadingDialog.dismiss()
                }
            }
        }
    }

}
