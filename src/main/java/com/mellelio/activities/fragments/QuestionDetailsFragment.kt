/*
 * Keeps the question number in the fragment's arguments bundle, which the framework restores when
 * it re-creates the fragment, and shows it as "Question N" in the inflated page.
 */
package com.mellelio.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.mellelio.R

/**
 * One page of ViewDetailResultsActivity's pager. DetailPagerAdapter passes the question number
 * (1..120), not the page index.
 */
class QuestionDetailsFragment : Fragment() {

    companion object {
        private const val ARG_NUMBER = "question_number"

        /**
         * The only place arguments are set; a fragment built directly would make requireArguments
         * throw in onCreateView.
         */
        fun newInstance(number: Int): QuestionDetailsFragment {
            val bundle = Bundle()
            bundle.putInt(ARG_NUMBER, number)
            val fragment = QuestionDetailsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false, since the fragment manager attaches the returned view.
        val view = inflater.inflate(R.layout.fragment_question_details, container, false)
        view.findViewById<TextView>(R.id.question_number).text =
            "Question ${requireArguments().getInt(ARG_NUMBER)}"
        return view
    }
}
