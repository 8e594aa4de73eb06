/*
 * Shows the analysis of a single question within a result. newInstance stores a result id and a
 * question id in the arguments, and onCreateView reads them back. initViews then fetches the
 * answer sheet through the lazily built service. The first Question parsed from the JSON response
 * goes to setupUI, which fills the statistic text views and loads three MathView panes with HTML
 * pages for the question, the correct answer and the student's answer. Two buttons switch between
 * the analysis and solution layouts, and changeSelection restyles both so only the tapped one
 * stands out.
 */
package com.mellelio.analysis

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.mellelio.R
import com.mellelio.analysis.data.Question
import com.mellelio.customviews.CircleProgressBar
import com.mellelio.retrofit.APIs
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.github.kexanie.library.MathView

import java.lang.reflect.Type

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentQuestionWiseTab : Fragment(), View.OnClickListener {
    var resultId: String = ""
    var question_id: String = ""

    // Initialize the Retrofit service lazily
    private val service by lazy {
        // Null when the fragment has no activity; lazy caches whatever the first access returns,
        // so a null here stays null for this instance.
        activity?.let { NetworkClient.create(it) }
    }

    /**
     * Both buttons are assigned in initViews; changeSelection reads both, so it can only run after
     * initViews.
     */
    private lateinit var button_analysis: AppCompatButton
    private lateinit var button_solution: AppCompatButton

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val layout = inflater.inflate(R.layout.fragment_question_wise_tab, container, false)

        // toString on a nullable String turns a missing argument into the text "null" rather than
        // an empty string.
        resultId = arguments?.getString(ARG_RESULT_ID).toString()
        question_id = arguments?.getString(ARG_QUESTION).toString()
        // The inflated layout is passed in because the fragment's own view is not set until
        // onCreateView returns, so requireView would throw here.
        initViews(layout)
        return layout
    }

    companion object {
        private const val ARG_RESULT_ID = "result_id"
        private const val ARG_QUESTION = "question_id"

        /**
         * Keeping the ids in the arguments Bundle lets them be read again when the system
         * recreates the fragment.
         */
        fun newInstance(resultId: String, questionID: String): FragmentQuestionWiseTab {
            val fragment = FragmentQuestionWiseTab()
            val args = Bundle()
            args.putString(ARG_RESULT_ID, resultId)
            args.putString(ARG_QUESTION, questionID)
            fragment.arguments = args
            return fragment
        }
    }

    fun initViews(view: View) {
        button_solution = view.findViewById(R.id.btn_solution)
        button_analysis = view.findViewById(R.id.btn_analysis)

        view.findViewById<AppCompatButton>(R.id.btn_analysis).setOnClickListener(this)
        view.findViewById<AppCompatButton>(R.id.btn_solution).setOnClickListener(this)
        activity?.let {
            // The request is sent only when the activity, the headers and the service are all
            // non-null; otherwise the layout keeps its default contents.
            Utils.getHeaders(it)?.let { headers ->
                service?.let { it1 -> getAnswerSheet(it1, headers) }
            }
        }
    }


    /**
     * The view id is compared with the ids of the two buttons; a null view or any other id matches
     * neither branch and changes nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            requireView().findViewById<AppCompatButton>(R.id.btn_analysis).id -> {
                view?.findViewById<LinearLayout>(R.id.ll_solution)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(R.id.ll_analysis)?.visibility = View.VISIBLE
                changeSelection(button_analysis)
            }

            requireView().findViewById<AppCompatButton>(R.id.btn_solution).id -> {
                view?.findViewById<LinearLayout>(R.id.ll_solution)?.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(R.id.ll_analysis)?.visibility = View.GONE
                changeSelection(button_solution)
            }

        }
    }

    fun setupUI(question: Question) {
        // An exception while setting the progress is ignored, so the text fields below are still
        // filled.
        try {
            view?.findViewById<CircleProgressBar>(R.id.custom_progressBar)
                ?.setProgress(question.averageTime.toFloat())
        } catch (_: Exception) {
        }
        view?.findViewById<AppCompatTextView>(R.id.tv_subject)
            ?.setText("${question.questionSubject} (${question.questionLevel}) ")
        view?.findViewById<AppCompatTextView>(R.id.tv_time_taken)
            ?.setText(question.averageTime.toString())
        view?.findViewById<AppCompatTextView>(R.id.tv_student_attempted)
            ?.setText(question.studentAttempt.toString())
        view?.findViewById<AppCompatTextView>(R.id.tv_correct)
            ?.setText(question.answered_correctly)

        view?.findViewById<AppCompatTextView>(R.id.tv_student_apeared)
            ?.setText(question.studentAppeared.toString())
        view?.findViewById<TextView>(R.id.tv_average)?.setText(question.totalTime.toString())
        view?.findViewById<AppCompatTextView>(R.id.time_taken_topper)
            ?.setText(question.time_taken_than_topper)

        // The same MathJax configuration goes to all three panes so that long formulas wrap
        // automatically.
        view?.findViewById<MathView>(R.id.formula_one)?.config(
            "MathJax.Hub.Config({\n" + "  CommonHTML: { linebreaks: { automatic: true } },\n" + "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n" + "         SVG: { linebreaks: { automatic: true } }\n" + "});"
        )
        view?.findViewById<MathView>(R.id.mathview_question)?.config(
            "MathJax.Hub.Config({\n" + "  CommonHTML: { linebreaks: { automatic: true } },\n" + "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n" + "         SVG: { linebreaks: { automatic: true } }\n" + "});"
        )
        view?.findViewById<MathView>(R.id.tv_your_answer)?.config(
            "MathJax.Hub.Config({\n" + "  CommonHTML: { linebreaks: { automatic: true } },\n" + "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n" + "         SVG: { linebreaks: { automatic: true } }\n" + "});"
        )

        // TextUtils.isEmpty treats null and "" alike, so an explanationAnswer of "" or null falls
        // back to answer.
        var correctAnswer =
            if (!TextUtils.isEmpty(question.explanationAnswer)) {
                question.explanationAnswer
            } else question.answer

        // The answer is wrapped in a complete HTML page with a dark body, inverted images inside
        // spans, an external stylesheet and scripts loaded after the content.
        correctAnswer =
            "<!DOCTYPE html><html><head><style>span img{\n" + "filter: invert(1)\n" + "}</style><link rel=\"stylesheet\" href=\"http://learning-portal.example/assets/dashboard/ckeditor/Customfonts/customfont.css\"></head><body bgcolor='black' text='white'>\n" + correctAnswer + "\n\n\n" + "\n" + "<script src=\"http://learning-portal.example/assets/dashboard/libs/jquery/dist/jquery.min.js\"></script><script src=\"https://www.wiris.net/demo/plugins/app/WIRISplugins.js?viewer=image\" type=\"text/javascript\"></script></body></html>"

        var option: String = ""
        // Numbered options are appended only for "Multiple Response" questions: the options "<p>A"
        // and "<p>B" become "<p>1. A<p>2. B", since each option loses its own "<p>" and gets a
        // numbered one.
        if (question.questionType != null && question.questionType == "Multiple Response") {
            question.options?.forEachIndexed { index, it ->
                option += "<p>" + (index + 1) + ". " + it.replace("<p>", "")
            }
        }

        // The student's answer is shown with the label "Your Answered: " inside the same HTML page
        // template as the correct answer.
        var myAnswer =
            "<!DOCTYPE html><html><head><style>span img{\n" + "filter: invert(1)\n" + "}</style><link rel=\"stylesheet\" href=\"http://learning-portal.example/assets/dashboard/ckeditor/Customfonts/customfont.css\"></head><body bgcolor='black' text='white'>\n" + "Your Answered: " + question.studentAnswer + "\n\n\n" + "\n" + "<script src=\"http://learning-portal.example/assets/dashboard/libs/jquery/dist/jquery.min.js\"></script><script src=\"https://www.wiris.net/demo/plugins/app/WIRISplugins.js?viewer=image\" type=\"text/javascript\"></script></body></html>"
        var question_txt =
            "<!DOCTYPE html><html><head><style>span img{\n" + "filter: invert(1)\n" + "}</style><link rel=\"stylesheet\" href=\"http://learning-portal.example/assets/dashboard/ckeditor/Customfonts/customfont.css\"></head><body bgcolor='black' text='white'>\n" + question.question + "\n" + option + "\n\n\n" + "<script src=\"http://learning-portal.example/assets/dashboard/libs/jquery/dist/jquery.min.js\"></script><script src=\"https://www.wiris.net/demo/plugins/app/WIRISplugins.js?viewer=image\" type=\"text/javascript\"></script></body></html>"

        // The clients are set before setText on each pane, so they are in place when the HTML is
        // loaded.
        view?.findViewById<MathView?>(R.id.formula_one)?.setWebViewClient(WebViewClient())
        view?.findViewById<MathView?>(R.id.formula_one)?.setWebChromeClient(WebChromeClient())
        view?.findViewById<MathView?>(R.id.tv_your_answer)?.setWebViewClient(WebViewClient())
        view?.findViewById<MathView?>(R.id.tv_your_answer)?.setWebChromeClient(WebChromeClient())




        view?.findViewById<MathView>(R.id.formula_one)?.setText(correctAnswer)
        view?.findViewById<MathView>(R.id.tv_your_answer)?.setText(myAnswer)

        view?.findViewById<MathView?>(R.id.mathview_question)?.setWebViewClient(WebViewClient())
        view?.findViewById<MathView?>(R.id.mathview_question)
            ?.setWebChromeClient(WebChromeClient())
        view?.findViewById<MathView>(R.id.mathview_question)?.setText(question_txt)
    }

    /**
     * The coroutine is tied to viewLifecycleOwner, so it is cancelled when the view is destroyed.
     * Its whole body runs on the main dispatcher, so setupUI can touch views. Because that
     * dispatch is posted, the body runs only after onCreateView has returned the layout.
     */
    private fun getAnswerSheet(service: APIs, headers: Map<String, String>) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                try {
                    val response = service.getAnswerSheet(headers, resultId, question_id)
                    if (response.isSuccessful) {
                        // A null body makes the !! throw, which the catch below absorbs, leaving
                        // the view unchanged.
                        var output = response.body()!!.string()
                        // A TypeToken keeps the List<Question> element type, which erasure would
                        // otherwise lose when Gson parses the JSON.
                        val listType: Type = object : TypeToken<List<Question>>() {}.type
                        val questionList: List<Question> = Gson().fromJson(output, listType)

                        // Only the first question of the list is shown; an empty list leaves the
                        // view unchanged.
                        if (questionList.isNotEmpty())
                            questionList.get(0)?.let { setupUI(it) }
                    }
                } catch (e: Exception) {
                    // A failed request leaves the view as an unsuccessful response does.
                }
            }
        }
    }

    /**
     * Both buttons are reset to the unselected colours first, so the previously highlighted one
     * loses its highlight before the selected one gets it.
     */
    private fun changeSelection(selectedOption: AppCompatButton) {

        button_analysis.setBackgroundColor(Color.parseColor("#C4C4C4"))
        button_solution.setBackgroundColor(Color.parseColor("#C4C4C4"))


        button_analysis.setTextColor(Color.BLACK)
        button_solution.setTextColor(Color.BLACK)


        selectedOption.setBackgroundColor(Color.parseColor("#FF6600"))


        selectedOption.setTextColor(Color.WHITE)
    }

}
