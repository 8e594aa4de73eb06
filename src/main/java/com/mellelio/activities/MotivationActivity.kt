/*
 * Shows the motivation screen with an up button and a titled action bar, and a button tap opens
 * PlayVideoActivity with a fixed video address under the "url" extra.
 */
package com.mellelio.activities

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import com.mellelio.R

class MotivationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_motivation)
        // Both supportActionBar!! calls throw if the theme supplies no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Motivation"
        findViewById<ImageButton>(R.id.play_video_button).setOnClickListener {
            val intent = Intent(this, PlayVideoActivity::class.java)
            intent.putExtra("url", "https://media.example/pdf/motivation_video-966.mp4")
            startActivity(intent)
        }
    }
}
