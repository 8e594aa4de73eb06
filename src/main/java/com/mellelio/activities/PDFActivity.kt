package com.mellelio.activities

import android.os.Bundle
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.mellelio.R
import com.mellelio.dialog.ErrorDialog
import com.mellelio.dialog.LoadingDialog
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import java.io.File

/**
 * Shows a PDF. If the intent has "url", it downloads that file and uses "title". Otherwise it
 * opens the bundled asset "file.pdf".
 */
class PDFActivity : BaseActivity() {

    private val errorDialog = ErrorDialog()

    private val dialog: LoadingDialog by lazy {
        LoadingDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p_d_f)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The dialog cannot be cancelled, so it stays until the download fails or the PDF finishes
        // loading.
        dialog.isCancelable = false
        if (intent.hasExtra("url")){
            supportActionBar!!.setTitle(intent.getStringExtra("title"))
            val url = intent.getStringExtra("url")
            dialog.show(supportFragmentManager, "loading_dialog")
            PRDownloader.initialize(this)
            // Both timeouts are in milliseconds, so 30_000 is 30 seconds.
            val config = PRDownloaderConfig.newBuilder()
                .setReadTimeout(30_000)
                .setConnectTimeout(30_000)
                .build()
            PRDownloader.initialize(applicationContext, config)
            // The fixed name "file" in cacheDir must match the path read in onDownloadComplete.
            // Each download overwrites the previous one.
            PRDownloader.download(url, cacheDir.toString(), "file")
                .build()
                .start(object : OnDownloadListener {
                    // The loading dialog stays open here and closes only when the PDF viewer
                    // reports loadComplete.
                    override fun onDownloadComplete() {
                        loadFromFile(File(cacheDir, "file"))
                    }

                    override fun onError(error: Error?) {
                        dialog.dismiss()
                        errorDialog.show(supportFragmentManager, "error_dialog")
                    }
                })

        } else {
            loadJee()
        }


    }

    /**
     * Renders the downloaded file one page at a time with horizontal swiping. The page count
     * passed to loadComplete is not used.
     */
    private fun loadFromFile(file: File){
        findViewById<PDFView>(R.id.pdfView).fromFile(file)
            .enableSwipe(true) // allows to block changing pages using swipe
            .enableDoubletap(true)
            .defaultPage(0)
            .onLoad(object : OnLoadCompleteListener {
                override fun loadComplete(nbPages: Int) {
                    dialog.dismiss()
                }
            })
            // A file the viewer cannot open (a broken download) ends the loading like a failed
            // download.
            .onError(object : OnErrorListener {
                override fun onError(t: Throwable?) {
                    dialog.dismiss()
                    errorDialog.show(supportFragmentManager, "error_dialog")
                }
            })
            .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
            .password(null)
            .swipeHorizontal(true)
            .enableAntialiasing(true) // improve rendering a little bit on low-res screens
            // spacing between pages in dp. To define spacing color, set view background
            .spacing(0)
            .autoSpacing(true) // add dynamic spacing to fit each page on its own on the screen
            .pageFling(true) // make a fling change only a single page like ViewPager
            .pageSnap(true) // snap pages to screen boundaries
            .scrollHandle(null)
            .load()
    }

    /**
     * No onLoad listener is set because the loading dialog is only shown on the url path.
     */
    private fun loadJee(){
        // The fixed title replaces "title", which is read only when a url is given.
        supportActionBar!!.setTitle("JEE ADVANCED 2020")
        findViewById<PDFView>(R.id.pdfView).fromAsset("file.pdf")
            .enableSwipe(true) // allows to block changing pages using swipe
            .enableDoubletap(true)
            .defaultPage(0)
            .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
            .password(null)
            .swipeHorizontal(true)
            .enableAntialiasing(true) // improve rendering a little bit on low-res screens
            // spacing between pages in dp. To define spacing color, set view background
            .spacing(0)
            .autoSpacing(true) // add dynamic spacing to fit each page on its own on the screen
            .pageFling(true) // make a fling change only a single page like ViewPager
            .pageSnap(true) // snap pages to screen boundaries
            .scrollHandle(null)
            .load()
    }
}
