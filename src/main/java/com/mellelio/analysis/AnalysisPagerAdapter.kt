/*
 * Pages a growing list of fragments with matching titles. Callers add pages, and the pager reads
 * the count, fragment and title by position.
 */
package com.mellelio.analysis

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Only the visible page reaches the resumed state.
 */
class AnalysisPagerAdapter(val context: Context, fm: FragmentManager) :
    FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {


    var titles = ArrayList<String>()
    var fragments = ArrayList<Fragment>()


    /**
     * Appending to both lists together keeps them the same length, so any position valid for
     * getItem is valid for getPageTitle.
     */
    fun addPageFragment(fragment: Fragment, title: String) {

        fragments.add(fragment)
        titles.add(title)
    }


    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

}
