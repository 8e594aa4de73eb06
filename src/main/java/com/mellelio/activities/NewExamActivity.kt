/*
 * Loads the student's exams from the API when the screen opens, showing a loading dialog during
 * the call and an error dialog if the call fails, reports a false status or throws. An empty list
 * reveals an error text view. Otherwise fillRecyclerView sorts the exams by their assign_from date
 * against the start of today into "Today's Exams" and "Upcoming Exams" sections, each under a
 * sticky header, and attaches a new adapter and decoration. Tapping an exam row opens
 * ViewExamActivity with that exam under the "data" extra. initExam runs only after recyclerView is
 * assigned, because fillRecyclerView uses it.
 */
package com.mellelio.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.mellelio.R
import com.mellelio.dialog.ErrorDialog
import com.mellelio.dialog.LoadingDialog
import com.mellelio.examRecycler.ExamHeaderStickyTextRecyclerItem
import com.mellelio.examRecycler.ExamItem
import com.mellelio.examRecycler.StickyHeaderDecoration
import com.mellelio.response.Exam
import com.mellelio.retrofit.APIs
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.Utils
import com.trading212.diverserecycleradapter.DiverseRecyclerAdapter
import com.trading212.diverserecycleradapter.layoutmanager.DiverseLinearLayoutManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewExamActivity : BaseActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var stickyHeaderDecoration: StickyHeaderDecoration

    /**
     * Incremented before each header is built, so the first header gets id 1 and the second 2; it
     * is never reset.
     */
    private var stickyIdsCounter: Int = 0

    /**
     * The pattern holds only a day, month and year, so each parsed Date falls at midnight in the
     * device's default time zone, the same instant the truncated calendar below produces.
     */
    private val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.US)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_exam)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle("My Exams")
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = DiverseLinearLayoutManager(this)
        initExam()
    }

    private fun fillRecyclerView(examList: ArrayList<Exam>) {
        val todayExams = ArrayList<Exam>()
        val upcomingExams = ArrayList<Exam>()
        // Truncates now to the start of today: 14:35:20.500 becomes 00:00:00.000 on the same day,
        // so an exam dated today compares equal and later days compare greater.
        val cal = Calendar.getInstance()
        cal.time = Date()
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)

        // Exams dated before today match neither branch and are dropped; an unparsable assign_from
        // throws ParseException, which reaches the catch in initExam.
        for (exam in examList) {
            val date = sdf.parse(exam.assign_from)
            if (date > cal.time) {
                upcomingExams.add(exam)
            } else if (date == cal.time) {
                // Only today's exams are filtered, and only those whose exam_attempts is not the
                // string "0" are kept.
                if (exam.exam_attempts != "0") {
                    todayExams.add(exam)
                }
            }
        }

        val recyclerAdapter = DiverseRecyclerAdapter()

        // Each non-empty group adds its header and then its rows, so today's section always comes
        // first and an empty group gets no header.
        if (todayExams.isNotEmpty()) {
            val items = todayExams.map { item ->
                ExamItem(item)
            }

            val examHeader = ExamHeaderStickyTextRecyclerItem(
                ExamHeaderStickyTextRecyclerItem.StickyData("Today's Exams", ++stickyIdsCounter)
            )
            recyclerAdapter.addItem(examHeader, false)
            recyclerAdapter.addItems(items, false)
        }
        if (upcomingExams.isNotEmpty()) {
            val items = upcomingExams.map { item ->
                ExamItem(item)
            }

            val examHeader = ExamHeaderStickyTextRecyclerItem(
                ExamHeaderStickyTextRecyclerItem.StickyData("Upcoming Exams", ++stickyIdsCounter)
            )
            recyclerAdapter.addItem(examHeader, false)
            recyclerAdapter.addItems(items, false)
        }

        stickyHeaderDecoration = StickyHeaderDecoration()
        // addItemDecoration appends rather than replaces, so every call of this method adds one
        // more decoration.
        recyclerView.addItemDecoration(stickyHeaderDecoration)
        recyclerView.adapter = recyclerAdapter
        recyclerAdapter.setOnItemActionListener(object : DiverseRecyclerAdapter.OnItemActionListener {
            override fun onItemClicked(v: View, position: Int) {
                // Header rows share this adapter, so only rows whose view type is ExamItem.TYPE
                // open the detail screen, and the cast relies on that check.
                if (recyclerAdapter.getItemViewType(position) == ExamItem.TYPE) {
                    val examItem = recyclerAdapter.getItem(position) as ExamItem
                    val intent = Intent(this@NewExamActivity, ViewExamActivity::class.java)
                    intent.putExtra("data", examItem.exam)
                    startActivity(intent)
                }
            }
        })
        recyclerAdapter.notifyDataSetChanged()
    }


    // region Exams

    private val errorDialog: ErrorDialog = ErrorDialog()
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog() }
    /**
     * Lazy, so NetworkClient.create receives the activity on first use inside initExam.
     */
    private val service: APIs by lazy { NetworkClient.create(this) }
    private fun initExam() {
        val headers = Utils.getHeaders(this@NewExamActivity)
        loadingDialog.show(supportFragmentManager, "loading_dialog")
        // The coroutine starts on IO but switches straight to Main, so the request and every view
        // and dialog call below run in the main-thread context.
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                try {
                    val response = service.getStudentExam(headers, 0)
                    if (response.isSuccessful) {
                        // A null body makes !! throw, and the catch then shows the error dialog.
                        val res = response.body()!!
                        if (res.status) {
                            val data = res.data
                            // An empty list shows error_text and never creates an adapter.
                            if (data.size == 0) {
                                val errorTextView: TextView =  findViewById(R.id.error_text)
                                errorTextView.visibility = View.VISIBLE

                            } else {
                                fillRecyclerView(data)
                            }
                        } else {
                            // display dialog
                            errorDialog.show(supportFragmentManager, "error_dialog")
                        }
                        loadingDialog.dismiss()
                    } else {
                        // display dialog
                        errorDialog.show(supportFragmentManager, "error_dialog")

                    }
                } catch (e: Exception) {
                    // display dialog
                    errorDialog.show(supportFragmentManager, "error_dialog")
                }
                finally {
                    // Runs on every path, so the loading dialog is dismissed even when an
                    // exception was caught.
                    loadingDialog.dismiss()
                }

            }
        }
    }
    // endregion
}
