/*
 * Hooks a MediaController anchored to the VideoView, points the view at the URI parsed from the
 * intent extra and starts playback as soon as setup is done.
 */
package com.mellelio.activities

import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import com.mellelio.R

/**
 * Plays the video at the "url" extra (VideoListAdapter, MotivationActivity) with the standard
 * playback controls.
 */
class PlayVideoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_video)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Video"

        val videoView = findViewById<VideoView>(R.id.video_view)
        val controller = MediaController(this)
        controller.setAnchorView(videoView)
        videoView.setMediaController(controller)
        // A missing "url" extra throws on !! here, so every caller must pass it.
        videoView.setVideoURI(Uri.parse(intent.getStringExtra("url")!!))
        videoView.requestFocus()
        videoView.start()
    }
}
