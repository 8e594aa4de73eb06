/*
 * Runs the student home screen. onCreate loads the stored student login data, writes it to a
 * Firestore "logs" document keyed by the session token, fills the custom toolbar and header with
 * names and the institute logo, starts the image slider, and wires the cards to other activities.
 * The options menu reloads the same data to draw the profile icon, and routes the password, help,
 * profile and logout items. Logout shows a blocking loading dialog, replaces the stored token and
 * sends a logout request. Whether that succeeds or throws, it then opens the splash screen and
 * finishes this activity.
 */
package com.mellelio.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.mellelio.R
import com.mellelio.adapter.SliderAdapter
import com.mellelio.dialog.LoadingDialog
import com.mellelio.glide.GlideApp
import com.mellelio.response.InitHome
import com.mellelio.retrofit.NetworkClient
import com.mellelio.retrofit.NoConnectivityException
import com.mellelio.utils.SessionManagement
import com.google.firebase.firestore.FirebaseFirestore
import com.smarteist.autoimageslider.IndicatorAnimations
import com.smarteist.autoimageslider.SliderView

import de.cketti.mailto.EmailIntentBuilder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.HttpException

class HomeActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set in onCreate and set again in onCreateOptionsMenu; onOptionsItemSelected passes it to
     * ChangePasswordActivity, which relies on onCreate having run first.
     */
    private lateinit var data: InitHome.Data
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setSupportActionBar(findViewById(R.id.toolbar))
        // The non-null assertions rely on setSupportActionBar above having installed the toolbar;
        // the flags hide title, logo and home so only the custom view shows.
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(false)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayUseLogoEnabled(false)
        supportActionBar!!.setHomeButtonEnabled(false)
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with a null parent, so its root layout params are not applied before it becomes
        // the custom view enabled above.
        val actionBar = inflater.inflate(R.layout.custom_home_bar, null)
        supportActionBar!!.customView = actionBar
        data = SessionManagement.getStudentLoginData(this)
        val db = FirebaseFirestore.getInstance()
        // The document id is the session token, and set() replaces that document's contents each
        // time the activity is created; no success or failure listener is attached.
        val ref = db.collection("logs").document(SessionManagement.getToken(this))
        ref.set(data)
        val instituteName = data.institute_name
        val username = findViewById<TextView>(R.id.username_text)
        username.text = data.first_name
        val nameTitle = findViewById<TextView>(R.id.name_title)
        nameTitle.text = instituteName
        Glide.with(this).load(data.institute_logo).into(findViewById<ImageView>(R.id.institute_logo))
        // The slider is found again by id below; those calls act on the same view that was given
        // the adapter here.
        val imageSlider = findViewById<SliderView>(R.id.imageSlider)
        val adapter = SliderAdapter(this)
        imageSlider.setSliderAdapter(adapter)
        findViewById<SliderView>(R.id.imageSlider).startAutoCycle()
        findViewById<SliderView>(R.id.imageSlider).setIndicatorAnimation(IndicatorAnimations.SCALE)
        val examLayout = findViewById<CardView>(R.id.exam_layout)
        examLayout.setOnClickListener(this)
        val reportLayout = findViewById<CardView>(R.id.report_layout)
        reportLayout.setOnClickListener(this)
        val pdfLayout = findViewById<CardView>(R.id.pdf_layout)
        pdfLayout.setOnClickListener(this)
        val videoLayout = findViewById<CardView>(R.id.video_layout)
        videoLayout.setOnClickListener(this)
        val noticeLayout = findViewById<CardView>(R.id.notice_layout)
        // The notice and motivation cards use their own lambdas instead of the shared onClick.
        noticeLayout.setOnClickListener {
            val intent = Intent(this, NoticeActivity::class.java)
            startActivity(intent)
        }
        val motivationLayout = findViewById<CardView>(R.id.motivation_layout)
        motivationLayout.setOnClickListener {
            val intent = Intent(this, MotivationActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Forces onCreateOptionsMenu to run again on every resume, so the profile icon reloads
        // from the current stored data, for example after returning from the profile screen.
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean { // Inflate the menu; this adds items to the action bar if it is present.
        val inflater = menuInflater
        inflater.inflate(R.menu.home_menu, menu)
        val item = menu.findItem(R.id.action_profile)
        // Reloaded from the session so the icon reflects data saved since onCreate.
        data = SessionManagement.getStudentLoginData(this)
        // The circle-cropped image arrives asynchronously; until onResourceReady fires, the item
        // keeps the icon from the menu resource, and an empty onLoadCleared leaves that icon as it
        // is.
        GlideApp.with(this).load(data.student_logo).apply(RequestOptions.circleCropTransform()).into(object : CustomTarget<Drawable?>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                item.icon = resource
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
        return true
    }

    /**
     * Handled items return true to consume the selection; unknown ids fall through to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean { // Handle item selection
        return when (item.itemId) {
            R.id.action_password -> {
                val passwordIntent = Intent(this, ChangePasswordActivity::class.java)
                passwordIntent.putExtra("data", data)
                startActivity(passwordIntent)
                true
            }
            R.id.action_help -> {
                val builder = AlertDialog.Builder(this)
                val inflater = this.layoutInflater
                val dialogView = inflater.inflate(R.layout.help_dialog, null)
                builder.setView(dialogView)
                val phoneLayout = dialogView.findViewById<View>(R.id.phone_layout)
                val mailLayout = dialogView.findViewById<View>(R.id.mail_layout)
                phoneLayout.setOnClickListener {
                    val mobile = "5550001234"
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed.
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$mobile"))
                    startActivity(intent)
                }
                mailLayout.setOnClickListener {
                    // Builds and starts an email intent with the recipient and subject prefilled.
                    EmailIntentBuilder.from(this)
                            .to("help@support.example")
                            .subject("Help for Android Application")
                            .start()
                }
                val dialog = builder.create()
                dialog.show()
                true
            }
            R.id.action_profile -> {
                val profileIntent = Intent(this, ViewProfileActivity::class.java)
                startActivity(profileIntent)
                true
            }
            R.id.action_logout -> {
                logoutUser()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Shows the coming-soon layout with an "ok" button that only dismisses the dialog.
     */
    private fun showNoDataDialog() {
        val noDataBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val noData = inflater.inflate(R.layout.coming_soon, null)
        noDataBuilder.setView(noData)
        noDataBuilder.setPositiveButton("ok"
        ) { di, _ -> di.dismiss() }
        val dialog = noDataBuilder.create()
        dialog.show()
    }

    override fun onClick(v: View?) {
        // Throws if called with a null view. The ids are distinct, so at most one branch below
        // runs even though each is a separate if.
        val id = v!!.id
        if (id == R.id.exam_layout) {
            val examIntent = Intent(this, NewExamActivity::class.java)
            startActivity(examIntent)
        }
        if (id == R.id.report_layout) {
            val reportIntent = Intent(this, ReportsActivity::class.java)
            startActivity(reportIntent)
        }
        if (id == R.id.pdf_layout) {
            val pdfIntent = Intent(this, FiltersActivity::class.java)
            // The pdf and video cards open the same FiltersActivity; only this true "pdf" extra
            // tells them apart, and the video branch leaves it unset.
            pdfIntent.putExtra("pdf", true)
            startActivity(pdfIntent)
        }
        if (id == R.id.video_layout) {
            val videoIntent = Intent(this, FiltersActivity::class.java)
            startActivity(videoIntent)
        }
    }

    /**
     * Builds a focusable popup 370 pixels wide with a white background and content-height sizing,
     * and returns it without showing it, so the caller must display it.
     */
    private fun popupDisplay(): PopupWindow {
        val popupWindow = PopupWindow(this)
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.notification_dialog, null)
        popupWindow.isFocusable = true
        popupWindow.width = 370
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.contentView = view
        return popupWindow
    }

    /**
     * The loading dialog is not cancelable, so it stays up until finish() removes this activity.
     */
    private fun logoutUser() {
        val loadingDialog = LoadingDialog()
        loadingDialog.isCancelable = false
        loadingDialog.show(supportFragmentManager, "loading_dialog")
        // The coroutine starts on IO but switches straight to Main, so the token read, the request
        // and the toasts all run on the main dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                try {
                    val authId = SessionManagement.getToken(this@HomeActivity)
                    val headerMap: MutableMap<String, String> = HashMap()
                    headerMap["Content-Type"] = "application/json"
                    // If no token is stored, this assertion throws; the generic catch shows the
                    // "OOPS" toast, and the finally block still navigates away without the token
                    // being replaced.
                    headerMap["Authorization"] = authId!!
                    // Overwrites the stored token before the request. The header already holds the
                    // old value, so the session is dropped locally even if the server call then
                    // fails.
                    SessionManagement.saveToken(this@HomeActivity, "default",null)
                    NetworkClient.create(this@HomeActivity).logoutUserRequest(headerMap)
                } catch (e: HttpException) {
                    Toast.makeText(this@HomeActivity, e.message, Toast.LENGTH_SHORT).show()
                } catch (e: NoConnectivityException) {
                    Toast.makeText(this@HomeActivity, e.message, Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    Toast.makeText(this@HomeActivity, "OOPS!! Something went wrong", Toast.LENGTH_SHORT).show()
                } finally {
                    // Runs after success and after every caught failure, so the user always leaves
                    // the home screen for the splash screen.
                    val homeIntent = Intent(this@HomeActivity, SplashActivity::class.java)
                    startActivity(homeIntent)
                    finish()

                }
            }
        }
    }
}
