/*
 * Shows a filter screen with four dropdowns (subject, topic, course and center), fills them from
 * one network request, and opens the book list with the chosen values. Each dropdown is backed by
 * a mutable list that its adapter reads directly. Loading code therefore fills that list in place
 * and then notifies the adapter. Every list begins with a "Select ..." placeholder, which
 * applyFilter turns into an empty string meaning no filter. A non-cancelable loading dialog covers
 * each request, and an error dialog appears on a failed response or an exception.
 */
package com.mellelio.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import androidx.lifecycle.lifecycleScope
import com.mellelio.R
import com.mellelio.dialog.ErrorDialog
import com.mellelio.dialog.LoadingDialog
import com.mellelio.retrofit.NetworkClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FilterBookActivity : BaseActivity() {

    /**
     * The adapter keeps a reference to this same list, so change its contents in place (clear,
     * add) rather than assigning a new list, or the spinner keeps showing the old one.
     */
    var subjectArray = ArrayList<String>()
    /**
     * The lazy delegate defers construction until onCreate first reads the adapter, when the
     * activity can serve as a Context.
     */
    val subjectAdapter by lazy {
        ArrayAdapter(
            this,
            R.layout.filter_spinner_row,
            subjectArray
        )
    }

    var topicArray = ArrayList<String>()
    val topicAdapter by lazy {
        ArrayAdapter(
            this,
            R.layout.filter_spinner_row,
            topicArray
        )
    }

    var courseArray = ArrayList<String>()
    val courseAdapter by lazy {
        ArrayAdapter(
            this,
            R.layout.filter_spinner_row,
            courseArray
        )
    }

    var centerArray = ArrayList<String>()
    val centerAdapter by lazy {
        ArrayAdapter(
            this,
            R.layout.filter_spinner_row,
            centerArray
        )
    }

    private val errorDialog = ErrorDialog()
    private val dialog by lazy { LoadingDialog() }
    /**
     * Built on first use with this activity as its context.
     */
    private val service by lazy { NetworkClient.create(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_book)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Filter"
        // The user cannot dismiss the loading dialog while a request is still filling the
        // spinners.
        dialog.isCancelable = false
        subjectAdapter.setDropDownViewResource(R.layout.filter_spinner_dropdown_item)
        findViewById<Spinner>(R.id.subject_list).adapter = subjectAdapter

        topicAdapter.setDropDownViewResource(R.layout.filter_spinner_dropdown_item)
        findViewById<Spinner>(R.id.topic_list).adapter = topicAdapter

        courseAdapter.setDropDownViewResource(R.layout.filter_spinner_dropdown_item)
        findViewById<Spinner>(R.id.course_list).adapter = courseAdapter

        centerAdapter.setDropDownViewResource(R.layout.filter_spinner_dropdown_item)
        findViewById<Spinner>(R.id.center_list).adapter = centerAdapter

        // Runs after every spinner has its adapter, so the notify calls inside refresh spinners
        // that are already attached.
        getFilter()

        findViewById<Button>(R.id.apply_button).setOnClickListener {
            applyFilter()
        }
    }

    /**
     * Reloads only the topic list for one subject: it clears the list, re-adds the placeholder and
     * appends the server's topics, leaving the other three lists unchanged.
     */
    private fun getTopic(subject: String) {
        dialog.show(
            supportFragmentManager,
            "loading_dialog"
        )
        // The block runs on the main thread, so the lists, adapters and dialogs are only touched
        // there.
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                val map = HashMap<String, String>()
                map["subject"] = subject
                try {
                    val response = service.getTopics(
                        map
                    )
                    if (response.isSuccessful) {
                        // A successful response with no body throws here, and the catch below
                        // shows the error dialog.
                        val topics = response.body()!!

                        topicArray.clear()
                        topicArray.add("Select Topic")
                        topicArray.addAll(topics.Topic)
                        topicAdapter.notifyDataSetChanged()
                        dialog.dismiss()
                    } else {
                        errorDialog.show(
                            supportFragmentManager,
                            "error_dialog"
                        )
                    }
                } catch (e: Exception) {
                    errorDialog.show(
                        supportFragmentManager,
                        "error_dialog"
                    )
                } finally {
                    // Dismissal in finally hides the loading dialog on success, failure and
                    // exception alike.
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Appends to the lists without clearing them, so it expects them to be empty; here it is only
     * called once, from onCreate.
     */
    private fun getFilter() {
        dialog.show(
            supportFragmentManager,
            "loading_dialog"
        )
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                try {
                    val response = service.getFilter()
                    if (response.isSuccessful) {
                        val filters = response.body()!!
                        // The placeholder goes in first so that it sits at index 0 and is the
                        // initial selection. For example, subjects ["A", "B"] become ["Select
                        // Subject", "A", "B"], with "Select Subject" shown until the user picks
                        // something.
                        subjectArray.add("Select Subject")
                        subjectArray.addAll(filters.Subject)
                        topicArray.add("Select Topic")
                        topicArray.addAll(filters.Topic)
                        courseArray.add("Select Course")
                        courseArray.addAll(filters.Course)
                        centerArray.add("Select Center")
                        centerArray.addAll(filters.Center)

                        subjectAdapter.notifyDataSetChanged()
                        topicAdapter.notifyDataSetChanged()
                        courseAdapter.notifyDataSetChanged()
                        centerAdapter.notifyDataSetChanged()
                        dialog.dismiss()
                    } else {
                        errorDialog.show(
                            supportFragmentManager,
                            "error_dialog"
                        )
                    }
                } catch (e: Exception) {
                    errorDialog.show(
                        supportFragmentManager,
                        "error_dialog"
                    )
                } finally {
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * The done menu action applies the filter just as the apply button does, and any other item
     * falls through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_filter_done -> {
                applyFilter()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Reads each spinner's current item and maps its placeholder to "", then starts
     * BookListActivity with the five values as extras. For example, if subject still shows "Select
     * Subject" and course shows "B", the extras are subject="" and course="B".
     */
    private fun applyFilter() {
        // An empty spinner (the filters did not load) has no selected item: no filter, as "".
        var subject: String? = findViewById<Spinner>(R.id.subject_list).selectedItem?.toString() ?: ""
        if (subject.equals("Select Subject")) subject = ""

        var topic: String? = findViewById<Spinner>(R.id.topic_list).selectedItem?.toString() ?: ""
        if (topic == "Select Topic") topic = ""

        var course: String? = findViewById<Spinner>(R.id.course_list).selectedItem?.toString() ?: ""
        if (course == "Select Course") course = ""

        var center: String? = findViewById<Spinner>(R.id.center_list).selectedItem?.toString() ?: ""
        if (center == "Select Center") center = ""

        // The extra keys used below ("subject", "topic", "subtopic", "course", "center") are the
        // names the book list screen reads its filters under.
        val intent = Intent(
            this,
            BookListActivity::class.java
        )
        // This screen has no subtopic, so it goes as "" (no subtopic filter).
        intent.putExtra("subject", subject)
        intent.putExtra("topic", topic)
        intent.putExtra("subtopic", "")
        intent.putExtra("course", course)
        intent.putExtra("center", center)

        startActivity(intent)
    }
}
