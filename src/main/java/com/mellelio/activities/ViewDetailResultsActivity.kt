/*
 * Shows a result as swipeable pages, one per question number, with a right-side drawer that holds
 * a five-column grid of the same numbers. Both adapters read the one questions list, filled with 1
 * to 120 in onCreate, so a grid position and a pager page refer to the same question. Tapping a
 * grid cell calls OnCircleClick, which moves the pager and closes the drawer. The toolbar action
 * button and the drawer listener keep that button's icon matched to the drawer state, using
 * menuItem, which is set only in onCreateOptionsMenu.
 */
package com.mellelio.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.mellelio.R
import com.mellelio.adapter.DetailPagerAdapter
import com.mellelio.adapter.QuestionSidenavAdopter

class ViewDetailResultsActivity : BaseActivity(), QuestionSidenavAdopter.OnQuestionSelect {
    private lateinit var viewPager: ViewPager
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var menuItem: MenuItem
    private var questions = ArrayList<Int>()
    /**
     * Built lazily on first access, which is the notifyDataSetChanged call after the list is
     * filled.
     */
    private val adapter by lazy { QuestionSidenavAdopter(questions,this,this) }
    /**
     * The grid position equals the pager page index, so the tapped number's page is shown.
     */
    override fun OnCircleClick(position: Int) {
        viewPager.setCurrentItem(position,true)
        drawerLayout.closeDrawer(GravityCompat.END)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_detail_results)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val name = intent.getStringExtra("name")
        supportActionBar!!.title = name
        viewPager = findViewById(R.id.view_pager)
        drawerLayout = findViewById(R.id.drawer_layout)
        // The toggle is only added as a drawer listener, so its role here is to swap the action
        // icon when the drawer finishes opening or closing.
        val toggle: ActionBarDrawerToggle = object : ActionBarDrawerToggle(this,drawerLayout,R.string.drawer_open,R.string.drawer_close){
            override fun onDrawerClosed(view: View) {
                super.onDrawerClosed(view)
                menuItem.setIcon(R.drawable.ic_menu)
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                menuItem.setIcon(R.drawable.ic_close)
            }

        }
        drawerLayout.addDrawerListener(toggle)
        // Grid position 0 holds question 1, and pager page 0 shows it.
        for( i in 1..120)
        {
            questions.add(i)
        }
        adapter.notifyDataSetChanged()
        val recyclerView = drawerLayout.findViewById<RecyclerView>(R.id.questions_list)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = GridLayoutManager(applicationContext, 5)
        // Keeps no recycled views of view type 1 in the pool.
        recyclerView.recycledViewPool.setMaxRecycledViews(1, 0)
        recyclerView.adapter = adapter
        val detailPagerAdaptor = DetailPagerAdapter(questions,this,supportFragmentManager)
        viewPager.adapter = detailPagerAdaptor
        val next = findViewById<Button>(R.id.next_button)
        val previous = findViewById<Button>(R.id.previous_button)
        // From page 0 the target is -1; ViewPager clamps out-of-range indexes, so these buttons do
        // nothing at either end.
        previous.setOnClickListener {
            viewPager.setCurrentItem(viewPager.currentItem-1,true)
        }

        next.setOnClickListener {
            viewPager.setCurrentItem(viewPager.currentItem+1,true)
        }

    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.view_detail_result_menu,menu)
        menuItem = menu.findItem(R.id.action_button)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId){

            R.id.action_button -> {
                if(drawerLayout.isDrawerOpen(GravityCompat.END))
                {
                    drawerLayout.closeDrawer(GravityCompat.END)
                    // The icon changes at once here, and the drawer listener sets it again when
                    // the animation ends.
                    menuItem.setIcon(R.drawable.ic_menu)
                }
                else
                {
                    drawerLayout.openDrawer(GravityCompat.END)
                    menuItem.setIcon(R.drawable.ic_close)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

    /**
     * An open drawer is closed first, and its listener restores the icon; back leaves the activity
     * only when the drawer is shut.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END)
        } else {
            super.onBackPressed()
        }
    }
}
