/*
 * Collects a student's sign-up details on one screen and sends them to the registration endpoint,
 * with or without a cropped profile photo. On creation it asks the server for course, medium and
 * class options. On a successful reply it fills three label lists and three parallel id lists,
 * each starting with a placeholder, and the spinners show the label lists. Tapping the profile
 * image or its button starts a crop flow. The cropped picture is written to a cache file and
 * compressed, and its path is kept in imagePath. The submit handler checks the fields in a fixed
 * order and shows the loading dialog. It uses the multipart call with the photo once imagePath has
 * left "default", and the plain call otherwise. A successful response whose status is true closes
 * the screen.
 */
package com.mellelio.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.PopupWindow
import android.widget.Toast
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mellelio.R
import com.mellelio.dialog.ErrorDialog
import com.mellelio.dialog.LoadingDialog
import com.mellelio.glide.GlideApp
import com.mellelio.retrofit.NetworkClient
import com.mellelio.retrofit.NoConnectivityException
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import id.zelory.compressor.Compressor

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_student_register.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.RequestBody

import retrofit2.HttpException

class StudentRegisterActivity : BaseActivity() {
    private lateinit var popupWindow: PopupWindow
    private val errorDialog = ErrorDialog()
    /**
     * Built lazily with this activity as context on first use, which is the options request in
     * getFilter. The two registration methods create their own client instead of using this one.
     */
    private val service by lazy {
        NetworkClient.create(this)
    }
    private val loadingDialog by lazy {
        LoadingDialog()
    }

    /**
     * Acts as a marker: submit compares against "default" to choose between registerStudent and
     * updatePhoto. onActivityResult replaces it with the compressed file path after a successful
     * crop.
     */
    private var imagePath = "default"

    /**
     * Spinner labels. Index i here matches index i in the matching *Id list, because getFilter
     * fills both in the same loop.
     */
    var courseArray : ArrayList<String> = ArrayList()
    var mediumArray : ArrayList<String> = ArrayList()
    var classArray : ArrayList<String> = ArrayList()

    /**
     * Values sent to the server. Index 0 holds the placeholder label rather than an id, so submit
     * can tell that a spinner still shows its placeholder by comparing strings.
     */
    var courseArrayId : ArrayList<String> = ArrayList()
    var mediumArrayId : ArrayList<String> = ArrayList()
    var classArrayId : ArrayList<String> = ArrayList()

    /**
     * Each adapter keeps a reference to its list. getFilter therefore appends to the existing
     * lists and calls notifyDataSetChanged; assigning a new list to one of these vars would leave
     * the spinner showing the old one.
     */
    private val courseAdapter by lazy {
        ArrayAdapter(this, R.layout.register_spinner, courseArray)
    }

    private val mediumAdapter by lazy {
        ArrayAdapter(this, R.layout.register_spinner, mediumArray)
    }

    private val classesAdapter by lazy {
        ArrayAdapter(this, R.layout.register_spinner, classArray)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_register)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "SignUp to Example Academy"

        // Must be set here because it is lateinit and both validatePassword and onDestroy touch
        // it. Its content is the inflated password_popup layout.
        popupWindow = PopupWindow(this)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.password_popup,null)
        popupWindow.contentView = layout

        courseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        course_list.adapter = courseAdapter

        mediumAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        medium.adapter = mediumAdapter

        classesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        class_spinner.adapter = classesAdapter

        signup_button.setOnClickListener {
            onBackPressed()
        }

        // Runs after the adapters are attached, so the notifyDataSetChanged calls inside it
        // refresh spinners that are already on screen.
        getFilter()

        // Both this view and upload_image_button start the same 1:1 oval crop. The result comes
        // back to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        user_profile.setOnClickListener {
            CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setCropShape(CropImageView.CropShape.OVAL)
                .setAspectRatio(1, 1)
                .start(this)
        }

        upload_image_button.setOnClickListener {
            CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setCropShape(CropImageView.CropShape.OVAL)
                .setAspectRatio(1, 1)
                .start(this)
        }

        password_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })


        submit_button.setOnClickListener {
            val first_name = first_name_input.text.toString()
            val last_name = last_name_input.text.toString()
            val email = email_text.text.toString()
            val mobile_number = mobile_input.text.toString()
            val address = address_input.text.toString()
            val password = password_input.text.toString()
            // courseArrayId, mediumArrayId and classArrayId run parallel to the label lists, so a
            // spinner position picks the id at the same index. Index 0 of each id list holds the
            // placeholder label, which is what the checks below compare against. An empty spinner
            // (the options did not load) selects nothing and counts as its placeholder.
            val course = courseArrayId.getOrElse(course_list.selectedItemPosition) { "Select Course" }
            val center = ""
            val mediumId = mediumArrayId.getOrElse(medium.selectedItemPosition) { "Select Medium" }
            val classId = classArrayId.getOrElse(class_spinner.selectedItemPosition) { "Select Class" }

            // Checks stop at the first failure and show one toast. The mobile check counts
            // characters only: "98765 43210" is 11 characters and fails, while any 10 characters
            // pass. Email and address are sent without checks.
            if (first_name.isEmpty()) {
                Toast.makeText(this, "Enter First Name", Toast.LENGTH_SHORT).show()
            } else if (last_name.isEmpty()) {
                Toast.makeText(this, "Enter Last Name", Toast.LENGTH_SHORT).show()
            } else if (mobile_number.length != 10) {
                Toast.makeText(this, "Enter valid Mobile number", Toast.LENGTH_SHORT).show()
            } else  if (!validate(password)) {
                Toast.makeText(this, "Password should contain At-least 1 Uppercase, 1 Lowercase and Numbers", Toast.LENGTH_LONG).show()
            }
            else if (course == "Select Course") {
                Toast.makeText(this, "Select Course", Toast.LENGTH_SHORT).show()
            } else if (classId == "Select Class") {
                Toast.makeText(this, "Select Class", Toast.LENGTH_SHORT).show()
            } else if (mediumId == "Select Medium") {
                Toast.makeText(this, "Select Medium", Toast.LENGTH_SHORT).show()
            } else {
                // Whichever request method runs below dismisses this dialog in its finally block.
                loadingDialog.show(supportFragmentManager, "loading_dialog")
                if (imagePath == "default") {
                    registerStudent(
                        first_name, last_name, email, mobile_number, address, password, course, center, mediumId, classId
                    )
                } else {
                    updatePhoto(
                        imagePath, first_name, last_name, email, mobile_number, address, password, course, center, mediumId, classId
                    )
                }
            }
        }
    }

    /**
     * Shows the password popup under the password field while validate fails, and dismisses it
     * once the password passes.
     */
    private fun validatePassword(password: CharSequence?) {
        if (validate(password.toString())) {
            popupWindow.dismiss()
        } else {
            popupWindow.showAsDropDown(password_input)
        }
    }

    /**
     * Requires at least 8 characters and at least one digit. The string must also differ from both
     * its upper-case and lower-case forms, so it needs at least one letter of each case. For
     * example, "abcdefg1" equals its lower-case form and fails, "Abcdefgh" has no digit and fails,
     * and "Abcdefg1" passes.
     */
    private fun validate(password: String): Boolean {
        val PASSWORD_PATTERN = Pattern.compile(".*\\d+.*",  Pattern.CASE_INSENSITIVE)
        return if (password.length < 8)
            false
        else  !(!PASSWORD_PATTERN.matcher(password).find() || password.toUpperCase()==password || password.toLowerCase()==password)
    }

    /**
     * Builds text parts keyed by the server's field names and calls studentRegister without a
     * file. An unsuccessful HTTP response shows no message; it only dismisses the loading dialog.
     * A NoConnectivityException shows its own message, and any other exception shows the generic
     * server error.
     */
    private fun registerStudent(
        firstName: String,
        lastName: String,
        email: String,
        mobileNumber: String,
        address: String,
        password: String,
        course: String,
        center: String,
        medium: String,
        studentClass: String
    ) {
        // The block switches to Main straight away, so building the parts, the request and the UI
        // updates all happen in the Main context.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                try {
                    val allFields = HashMap<String, RequestBody>()
                    allFields["first_name"] = JavaUtils.toRequestBody(firstName)
                    allFields["last_name"] = JavaUtils.toRequestBody(lastName)
                    allFields["email"] = JavaUtils.toRequestBody(email)
                    allFields["mobile_number"] = JavaUtils.toRequestBody(mobileNumber)
                    allFields["address"] = JavaUtils.toRequestBody(address)
                    allFields["password"] = JavaUtils.toRequestBody(password)
                    allFields["course_id"] = JavaUtils.toRequestBody(course)
                    allFields["center"] = JavaUtils.toRequestBody(center)
                    allFields["medium"] = JavaUtils.toRequestBody(medium)
                    allFields["class"] = JavaUtils.toRequestBody(studentClass)


                    val service = NetworkClient.create(this@StudentRegisterActivity)
                    val response = service.studentRegister(allFields)

                    if (response.isSuccessful) {
                        // A missing body makes this throw, and the throw lands in the generic
                        // catch, which shows the server error toast.
                        val responseBody = response.body()!!
                        Toast.makeText(
                            this@StudentRegisterActivity,
                            responseBody.message,
                            Toast.LENGTH_SHORT
                        ).show()

                        // When status is false the server's message is shown and the screen stays
                        // open, so the user can change the input and submit again.
                        if (responseBody.status) {
                            finish()
                        }
                    }
                } catch (e: NoConnectivityException) {
                    Toast.makeText(this@StudentRegisterActivity, e.message, Toast.LENGTH_SHORT)
                        .show()
                } catch (e: Exception) {
                    Toast.makeText(
                        this@StudentRegisterActivity,
                        "Server error please try again after sometime.",
                        Toast.LENGTH_SHORT
                    ).show()
                } finally {
                    loadingDialog.dismiss()
                }
            }
        }
    }

    /**
     * Sends the same ten fields as registerStudent plus the photo part from prepareFilePart. It
     * also catches HttpException and shows that exception's message, and it prints the stack trace
     * for other exceptions before showing a generic toast.
     */
    private fun updatePhoto(
        filePath: String,
        firstName: String,
        lastName: String,
        email: String,
        mobileNumber: String,
        address: String,
        password: String,
        course: String,
        center: String,
        medium: String,
        studentClass: String
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                try {
                    // The file part is prepared before any field. A throw here skips the request
                    // and goes straight to the catch blocks.
                    val file = JavaUtils.prepareFilePart(filePath)

                    val allFields = HashMap<String, RequestBody>()
                    allFields["first_name"] = JavaUtils.toRequestBody(firstName)
                    allFields["last_name"] = JavaUtils.toRequestBody(lastName)
                    allFields["email"] = JavaUtils.toRequestBody(email)
                    allFields["mobile_number"] = JavaUtils.toRequestBody(mobileNumber)
                    allFields["address"] = JavaUtils.toRequestBody(address)
                    allFields["password"] = JavaUtils.toRequestBody(password)
                    allFields["course_id"] = JavaUtils.toRequestBody(course)
                    allFields["center"] = JavaUtils.toRequestBody(center)
                    allFields["medium"] = JavaUtils.toRequestBody(medium)
                    allFields["class"] = JavaUtils.toRequestBody(studentClass)

                    val service = NetworkClient.create(this@StudentRegisterActivity)
                    val response = service.studentRegister(file, allFields)

                    if (response.isSuccessful) {
                        val responseBody = response.body()!!
                        Toast.makeText(
                            this@StudentRegisterActivity,
                            responseBody.message,
                            Toast.LENGTH_SHORT
                        ).show()

                        if (responseBody.status) {
                            finish()
                        }
                    }
                } catch (e: HttpException) {
                    Toast.makeText(this@StudentRegisterActivity, e.message, Toast.LENGTH_SHORT)
                        .show()
                } catch (e: NoConnectivityException) {
                    Toast.makeText(this@StudentRegisterActivity, e.message, Toast.LENGTH_SHORT)
                        .show()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(
                        this@StudentRegisterActivity,
                        "OOPS!! Something went wrong",
                        Toast.LENGTH_SHORT
                    ).show()
                } finally {
                    loadingDialog.dismiss()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // result of the image crop activity
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                // The cropped image is decoded from its Uri and written to a cache file at full
                // JPEG quality. Compressor then limits it to 400x400 at quality 50. Only the
                // compressed file is uploaded; the preview below loads the uncompressed bitmap.
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, resultUri)
                val file = bitmapToFile(bitmap)
                val compressFile = Compressor(this)
                    .setMaxWidth(400)
                    .setMaxHeight(400)
                    .setQuality(50)
                    .compressToFile(file)
                // A null result from compressToFile throws here, and imagePath keeps its previous
                // value.
                imagePath = compressFile!!.path
                GlideApp.with(this@StudentRegisterActivity)
                    .load(bitmap)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.circleCropTransform())
                    .into(user_profile)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
                Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Always writes to the same name in cacheDir, so each crop overwrites the file from the
     * previous one. On IOException the stack trace is printed and the File is still returned,
     * whatever its contents are.
     */
    private fun bitmapToFile(bitmap: Bitmap): File {
        //create a file to write bitmap data
        val file = File(cacheDir, "profile2.jpg")
        try {
            val fileOutputStream = FileOutputStream(file)

            // Quality 100 keeps as much detail as possible at this step; the size reduction
            // happens afterwards in Compressor.
            bitmap.compress(
                Bitmap.CompressFormat.JPEG,
                100,
                fileOutputStream
            )

            fileOutputStream.flush()
            fileOutputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return file
    }

    /**
     * Each call appends to the six lists, so they hold one set of options only because onCreate
     * calls this once. The placeholders are added only on a successful response. On failure the
     * lists stay empty, and submit's getOrElse then falls back to the placeholder strings.
     */
    private fun getFilter() {
        loadingDialog.show(supportFragmentManager, "loading_dialog")

        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                try {
                    val response = service.getDPOptions()

                    if (response.isSuccessful) {
                        val responseBody = response.body()!!


                        courseArray.add("Select Course")
                        mediumArray.add("Select Medium")
                        classArray.add("Select Class")

                        courseArrayId.add("Select Course")
                        mediumArrayId.add("Select Medium")
                        classArrayId.add("Select Class")

                        // Each block runs only when its part of the response is non-null. Course
                        // values are converted with toString, while medium and class values are
                        // added as they come.
                        if (responseBody.courses != null) {
                            for (course in responseBody.courses) {
                                courseArray.add(course.name)
                                courseArrayId.add(course.value.toString())
                            }
                            courseAdapter.notifyDataSetChanged()
                        }

                        if (responseBody.medium != null) {
                            for (medium in responseBody.medium) {
                                mediumArray.add(medium.name)
                                mediumArrayId.add(medium.value)
                            }
                            mediumAdapter.notifyDataSetChanged()
                        }

                        if (responseBody.classes != null) {
                            for (classes in responseBody.classes) {
                                classArray.add(classes.name)
                                classArrayId.add(classes.value)
                            }
                            classesAdapter.notifyDataSetChanged()
                        }
                        loadingDialog.dismiss()
                    } else {
                        // The spinners stay empty here, so submit will stop at the "Select Course"
                        // check.
                        errorDialog.show(supportFragmentManager, "error_dialog")
                    }
                } catch (e: Exception) {
                    errorDialog.show(supportFragmentManager, "error_dialog")
                } finally {
                    loadingDialog.dismiss()
                }
            }
        }
    }

    override fun onDestroy() {
        // The password hint may still be up when the screen closes.
        popupWindow.dismiss()
        super.onDestroy()
    }
}
