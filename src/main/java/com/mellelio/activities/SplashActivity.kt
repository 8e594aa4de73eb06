/*
 * Runs the launch sequence: it asks for location permissions, checks the server's app version,
 * then sends the user to onboarding, login or home. Control passes in a chain: checkPermissions,
 * then checkForUpdate, then startApp, then optionally getLocation and updateLocation, and finally
 * initHome. Each network step launches a coroutine on IO but switches straight to the main
 * dispatcher, so the call is awaited there and the dialogs and activity starts that follow run on
 * the main thread. Every failed request or thrown exception shows the one shared errorDialog
 * instead of moving on.
 */
package com.mellelio.activities

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.mellelio.R
import com.mellelio.activities.login.LoginActivity
import com.mellelio.activities.onboarding.OnBoardingActivity
import com.mellelio.dialog.ErrorDialog
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.SessionManagement
import com.mellelio.utils.Utils
import com.google.android.gms.location.LocationServices
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : BaseActivity() {

    /**
     * One dialog instance is shared by every failure path in this activity.
     */
    val errorDialog = ErrorDialog()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        checkPermissions()
    }

    private fun checkPermissions() {

        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            .withListener(object : MultiplePermissionsListener {
                // This is called whether the permissions were granted or denied, so the version
                // check always follows. A denial only matters later, when reading the location
                // fails and initHome runs anyway.
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    checkForUpdate()
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>,
                    token: PermissionToken
                ) {
                    // Continuing at once lets the system prompt appear without any custom
                    // rationale screen.
                    token.continuePermissionRequest()
                }

            }).check();
    }

    private fun checkForUpdate() {

        lifecycleScope.launch(Dispatchers.IO) {

            withContext(Dispatchers.Main) {
                try {

                    val res =
                        NetworkClient.create(this@SplashActivity).checkUpdate()

                    // A response that is not successful shows the error dialog, as a failed call
                    // does.
                    if (res.isSuccessful) {

                        // The reported version must equal the literal "1.1.7" exactly. A server
                        // value such as "1.1.8" or "1.2" shows the update prompt instead. A null
                        // body makes the !! throw, which the catch below turns into the error
                        // dialog.
                        if (res.body()!!.app_version.equals("1.1.7")) {

                            startApp()

                        } else {

                            // new version available

                            val alertDialog: AlertDialog.Builder =
                                AlertDialog.Builder(this@SplashActivity)
                            val inflater: LayoutInflater = this@SplashActivity.layoutInflater
                            val alertDialogView: View =
                                inflater.inflate(R.layout.new_version_available, null)

                            // This first tries the store app through the market scheme. If no
                            // activity handles that intent, the ActivityNotFoundException falls
                            // back to the web store page for the same package.
                            alertDialogView.findViewById<Button>(R.id.update_button).setOnClickListener {
                                val appPackageName = packageName
                                try {
                                    startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=$appPackageName")
                                        )
                                    )
                                } catch (anfe: ActivityNotFoundException) {
                                    startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                                        )
                                    )
                                }
                            }

                            alertDialog.setView(alertDialogView)
                            val alert: AlertDialog = alertDialog.create()
                            // Cancelling the prompt closes the splash, so the user cannot get past
                            // an outdated version.
                            alert.setOnCancelListener {
                                finish()
                            }
                            alert.show()
                        }
                    } else {
                        errorDialog.show(supportFragmentManager, "error_dialog")
                    }

                } catch (t: Exception) {
                    errorDialog.show(supportFragmentManager, "error_dialog")
                }
            }

        }
    }

    fun startApp() {
        // When getFirstTime returns false the user goes to onboarding. Otherwise the stored token
        // decides between login and home.
        if (SessionManagement.getFirstTime(this)) {

            // A stored token of "default" is treated as having no session.
            if (SessionManagement.getToken(this).equals("default")) {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            } else {
                getLocation()
            }
        } else {
            startActivity(Intent(this, OnBoardingActivity::class.java))
            finish()
        }
    }

    private fun getLocation() {
        val fusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(this)
        // The last known location can be null when no fix is cached. Both that case and a failure
        // skip the upload and go straight to initHome, so the home screen never waits on location.
        fusedLocationProviderClient.getLastLocation()
            .addOnSuccessListener { location ->
                if (location != null) {
                    updateLocation(location)
                } else {
                    initHome()
                }
            }.addOnFailureListener {
                initHome()
            }
    }

    private fun updateLocation(location: Location) {

        lifecycleScope.launch(Dispatchers.IO) {

            withContext(Dispatchers.Main) {

                try {
                    // The request body holds two entries, keyed "latitude" and "longitude".
                    val latLong = HashMap<String, Double>()
                    latLong.put("latitude", location.latitude)
                    latLong.put("longitude", location.longitude)

                    // The response is not inspected. Only a thrown exception stops the flow and
                    // shows the error dialog; otherwise initHome runs next.
                    NetworkClient.create(this@SplashActivity).updateLocation(
                        Utils.getHeaders(this@SplashActivity),
                        latLong
                    )
                    initHome()
                } catch (t: Exception) {
                    errorDialog.show(supportFragmentManager, "error_dialog")
                }
            }
        }

    }

    fun initHome() {

        lifecycleScope.launch(Dispatchers.IO) {

            withContext(Dispatchers.Main) {
                try {

                    val token = SessionManagement.getToken(this@SplashActivity)
                    val headers = HashMap<String, String>()
                    headers.put("Content-Type", "application/json")
                    // The stored token is sent as the Authorization value as it is, with no prefix
                    // added here.
                    headers.put("Authorization", token)

                    val apiResponse =
                        NetworkClient.create(this@SplashActivity).initHome(headers)

                    if (apiResponse.isSuccessful) {

                        val res = apiResponse.body()!!

                        // A successful HTTP response with status false sends the user to login
                        // rather than to the error dialog.
                        if (res.status) {

                            // The returned data is saved to the session and also passed to
                            // HomeActivity under the "data" extra.
                            SessionManagement.saveLoginData(this@SplashActivity, res.data)
                            val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                            intent.putExtra("data", res.data)
                            startActivity(intent)
                            // Finishing removes the splash from the back stack, so Back from home
                            // does not return here.
                            finish()

                        } else {
                            startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                            finish()
                        }
                    } else {
                        errorDialog.show(supportFragmentManager, "error_dialog")
                    }
                } catch (t: Exception) {
                    errorDialog.show(supportFragmentManager, "error_dialog")
                }
            }

        }
    }
}
