/*
 * Walks the study material screens for a signed-in student: subjects, then topics, then subtopics,
 * then a list of PDFs or videos, then the viewer or player. A filter screen narrows PDFs by
 * subject, topic, course and center. The tests tap rows by their visible text and follow each
 * activity that is started. They also cover empty results, screens destroyed while the portal
 * holds its reply, and failed calls that show the error dialog. PDF checks read the page text the
 * PDF view draws and the file downloaded into the cache.
 */
package com.mellelio

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.github.barteksc.pdfviewer.PDFView
import com.mellelio.activities.BookListActivity
import com.mellelio.activities.FilterBookActivity
import com.mellelio.activities.FiltersActivity
import com.mellelio.activities.MotivationActivity
import com.mellelio.activities.PDFActivity
import com.mellelio.activities.PlayVideoActivity
import com.mellelio.activities.VideoListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView
import portal.PortalServer
import java.io.File

/** PDFs, videos and the motivation video, from their first screens. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    private lateinit var portal: PortalServer
    /**
     * The running portal's base URL, used to build the file URLs the players and viewers are
     * expected to load.
     */
    private lateinit var base: String
    private val ctx get() = TestPortal.context

    @Before
    fun start() {
        portal = TestPortal.restart()
        base = portal.url()
        TestPortal.signIn()
    }

    @Test
    fun pdfsFromSubjectsToTheDownloadedFile() {
        // The pdf extra sends the subject list down the PDF path; without it, as in the video
        // test, the same screens end in the video list.
        val subjects = open(Intent(ctx, FiltersActivity::class.java).putExtra("pdf", true))
        // tap returns every subject row's text as it was before the tap.
        assertEquals(listOf("Physics", "Chemistry", "Mathematics"), tap(subjects, "Physics"))
        val topics = follow(subjects, TopicActivity::class.java)
        assertEquals(listOf("Kinematics", "Laws of Motion"), tap(topics, "Kinematics"))
        val subTopics = follow(topics, SubTopicActivity::class.java)
        assertEquals(listOf("Motion in a Straight Line", "Projectile Motion"), tap(subTopics, "Motion in a Straight Line"))
        val books = follow(subTopics, BookListActivity::class.java)
        val rows = rows(books, R.id.book_list)
        assertEquals(listOf("Kinematics Notes", "Kinematics Practice Sheet"), titles(rows))
        assertEquals(View.GONE, books.findViewById<View>(R.id.error_text).visibility)
        rows[0].performClick()
        val pdf = follow(books, PDFActivity::class.java)
        // The wait ends once the PDF view draws any text, which happens after the download has
        // been opened.
        TestPortal.waitUntil { pdfText(pdf).isNotEmpty() }
        assertEquals("Kinematics Notes", pdf.supportActionBar!!.title)
        assertTrue(pdfText(pdf), pdfText(pdf).contains("1 / 2"))
        assertNull(pdf.supportFragmentManager.findFragmentByTag("loading_dialog"))
        // ISO-8859-1 maps each byte to one character, so the binary PDF can be searched as text;
        // the title appears as a PDF literal string, inside parentheses.
        assertTrue(File(pdf.cacheDir, "file").readText(Charsets.ISO_8859_1).contains("(Kinematics Notes)"))
    }

    @Test
    fun filterScreenOpensThePdfsOfTheChosenSubject() {
        val filter = open(Intent(ctx, FilterBookActivity::class.java))
        val subject = filter.findViewById<Spinner>(R.id.subject_list)
        // More than one entry means the subjects have loaded on top of the placeholder.
        TestPortal.waitUntil { subject.count > 1 }
        assertEquals(listOf("Select Subject", "Physics", "Chemistry", "Mathematics"), items(subject))
        assertEquals(listOf("Select Topic", "Kinematics", "Laws of Motion", "Atomic Structure", "Trigonometry"),
            items(filter.findViewById(R.id.topic_list)))
        subject.setSelection(1)
        filter.findViewById<Button>(R.id.apply_button).performClick()
        val books = follow(filter, BookListActivity::class.java)
        assertEquals(listOf("Kinematics Notes", "Kinematics Practice Sheet", "Projectile Motion", "Friction Explained"),
            titles(rows(books, R.id.book_list)))

        // A course and a center narrow it further.
        for ((list, pick) in listOf(R.id.course_list to "JEE Main", R.id.center_list to "City Centre")) {
            val spinner = filter.findViewById<Spinner>(list)
            spinner.setSelection(items(spinner).indexOf(pick))
        }
        filter.click(R.id.apply_button)
        // Subject, course and center together leave one of the four Physics PDFs.
        assertEquals(listOf("Kinematics Practice Sheet"), titles(rows(follow(filter, BookListActivity::class.java), R.id.book_list)))
    }

    @Test
    fun subjectPlaceholderMeansEverySubject() {
        val filter = open(Intent(ctx, FilterBookActivity::class.java))
        val topic = filter.findViewById<Spinner>(R.id.topic_list)
        TestPortal.waitUntil { topic.count > 1 }
        // With the subject left on its placeholder, only the topic filters the list.
        topic.setSelection(items(topic).indexOf("Trigonometry"))
        filter.findViewById<Button>(R.id.apply_button).performClick()
        val books = follow(filter, BookListActivity::class.java)
        assertEquals(listOf("Trigonometric Identities"), titles(rows(books, R.id.book_list)))
    }

    @Test
    fun withoutUrlThePdfScreenShowsTheBundledFile() {
        val pdf = open(Intent(ctx, PDFActivity::class.java))
        assertEquals("JEE ADVANCED 2020", pdf.supportActionBar!!.title)
        // Without a url extra the screen opens the file bundled with the app, which has two pages.
        assertTrue(pdfText(pdf).contains("1 / 2"))
        assertNull(pdf.supportFragmentManager.findFragmentByTag("loading_dialog"))
    }

    @Test
    fun videosFromSubjectsToThePlayer() {
        val subjects = open(Intent(ctx, FiltersActivity::class.java))
        assertEquals(listOf("Physics", "Chemistry", "Mathematics"), tap(subjects, "Physics"))
        val topics = follow(subjects, TopicActivity::class.java)
        assertEquals(listOf("Kinematics", "Electrostatics"), tap(topics, "Electrostatics"))
        val subTopics = follow(topics, SubTopicActivity::class.java)
        assertEquals(listOf("Coulomb's Law"), tap(subTopics, "Coulomb's Law"))
        val videos = follow(subTopics, VideoListActivity::class.java)
        // single fails unless exactly one video is listed.
        val row = rows(videos, R.id.video_list).single()
        assertEquals("Coulomb's Law", text(row, R.id.title))
        // The row's thumbnail image must finish loading before its play button is clicked.
        TestPortal.waitUntil { row.findViewById<ImageView>(R.id.img_url).drawable != null }
        row.findViewById<View>(R.id.play_video_button).performClick()
        assertPlaying(follow(videos, PlayVideoActivity::class.java), base + "files/video-3.mp4")
    }

    @Test
    fun motivationPlaysItsVideo() {
        val motivation = open(Intent(ctx, MotivationActivity::class.java))
        motivation.findViewById<View>(R.id.play_video_button).performClick()
        // The motivation screen plays a fixed external URL, not a file from the portal.
        assertPlaying(follow(motivation, PlayVideoActivity::class.java), "https://media.example/pdf/motivation_video-966.mp4")
    }

    @Test
    fun anEmptyResultShowsTheEmptyText() {
        // "Friction" matches nothing, so both the PDF list and the video list come back empty.
        val extras = { i: Intent -> i.putExtra("subject", "Physics").putExtra("topic", "Kinematics").putExtra("subtopic", "Friction") }
        for ((screen, list) in listOf(BookListActivity::class.java to R.id.book_list, VideoListActivity::class.java to R.id.video_list)) {
            val a = open(extras(Intent(ctx, screen)))
            assertEquals(0, rows(a, list).size)
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.error_text).visibility)
        }
    }

    @Test
    fun leavingAScreenWhileItsListLoadsEndsItsRequestQuietly() {
        // The subtopic is empty; three screens are each set up and destroyed while the portal's
        // monitor is held, so each reply arrives after its screen is gone.
        val extras = { i: Intent -> i.putExtra("subject", "Physics").putExtra("topic", "Kinematics").putExtra("subtopic", "") }
        for (intent in listOf(extras(Intent(ctx, SubTopicActivity::class.java)).putExtra("pdf", true),
                extras(Intent(ctx, VideoListActivity::class.java)), Intent(ctx, FilterBookActivity::class.java))) {
            // The portal holds its answer until the screen is gone.
            withoutCrash {
                synchronized(portal) {
                    // The class is resolved from the intent's component so one loop can build
                    // activities of different types; the cast is unchecked.
                    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<AppCompatActivity>, intent).setup().destroy()
                }
            }
        }
    }

    @Test
    fun aFailedCallShowsTheErrorDialog() {
        // A download that is no PDF (here a video) ends like a failed download.
        showsError(open(Intent(ctx, PDFActivity::class.java).putExtra("url", base + "files/video-3.mp4").putExtra("title", "Notes")))
        portal.stop()
        val filter = { i: Intent -> i.putExtra("subject", "Physics").putExtra("topic", "").putExtra("subtopic", "") }
        val screens = listOf(
            Intent(ctx, FiltersActivity::class.java).putExtra("pdf", true),
            filter(Intent(ctx, BookListActivity::class.java)),
            filter(Intent(ctx, VideoListActivity::class.java)),
            Intent(ctx, PDFActivity::class.java).putExtra("url", base + "files/pdf-1.pdf").putExtra("title", "Kinematics Notes"),
        )
        // With the portal stopped, each of these screens shows the error dialog.
        for (intent in screens) showsError(open(intent))
        // The filter screen without its filters still applies: no filter at all.
        val filters = open(Intent(ctx, FilterBookActivity::class.java))
        showsError(filters)
        filters.click(R.id.apply_button)
        val books = started(filters)
        // Apply still starts the book list, with empty subject, topic and center extras.
        assertEquals(listOf("", "", ""), listOf("subject", "topic", "center").map { books.getStringExtra(it) })
    }

    /** Taps the subject-list row reading [pick]; returns every row's text. */
    private fun tap(a: AppCompatActivity, pick: String): List<String> {
        val rows = rows(a, R.id.recyclerView_subject_list)
        val texts = titles(rows, R.id.tv_subject)
        rows[texts.indexOf(pick)].performClick()
        return texts
    }

    /**
     * Reads every entry, placeholders included, in spinner order.
     */
    private fun items(spinner: Spinner) = (0 until spinner.count).map { spinner.getItemAtPosition(it).toString() }

    /** The text the PDF view draws: "page / pages" of the file it was given ("0 pages" for an unreadable one). */
    private fun pdfText(a: AppCompatActivity) = drawnTexts(a.findViewById<PDFView>(R.id.pdfView)).joinToString()

    /**
     * Checks both the URI given to the video view and that playback was started.
     */
    private fun assertPlaying(player: PlayVideoActivity, url: String) {
        val video = shadowOf(player.findViewById<VideoView>(R.id.video_view))
        assertEquals(url, video.videoURIString)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
    }
}
