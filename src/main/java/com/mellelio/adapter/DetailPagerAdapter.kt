/*
 * Pages through a list of Int values, one QuestionDetailsFragment per value built by newInstance;
 * only the visible page is resumed.
 */
package com.mellelio.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.mellelio.activities.fragments.QuestionDetailsFragment

import java.util.ArrayList

class DetailPagerAdapter(
    private val items: ArrayList<Int>,
    private val context: Context,
    fm: FragmentManager
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {


    override fun getItem(position: Int): Fragment {
        return QuestionDetailsFragment.newInstance(items[position])
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Positions count from zero, so the first page is titled "Page number 0".
        return "Page number $position"
    }

    override fun getCount(): Int {
        return items.size
    }
}
