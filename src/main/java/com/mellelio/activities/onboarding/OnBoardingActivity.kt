package com.mellelio.activities.onboarding

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import com.mellelio.R
import com.mellelio.activities.BaseActivity
import com.mellelio.activities.login.LoginActivity
import com.mellelio.utils.SessionManagement

/**
 * Shown by Splash until the first run is marked; "Get started" marks it and goes on to sign in.
 */
class OnBoardingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding)
        findViewById<AppCompatButton>(R.id.get_started_button).setOnClickListener {
            SessionManagement.setFirstTime(this, true)
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }
}
