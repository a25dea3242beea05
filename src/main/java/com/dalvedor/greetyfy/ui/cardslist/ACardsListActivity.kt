/*
 * Abstract card list screen: subclasses choose the section shown first, and the rest is shared.
 * The presenter drives the screen through an inner view contract that updates the title, the
 * progress bar and the category pages. Bottom bar taps and pager page changes are passed on to the
 * presenter, with analytics logged for the taps. In onCreate the layout must be set before the
 * contract is attached and the UI is set up, since both look views up by id.
 */
package com.dalvedor.greetyfy.ui.cardslist

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.dalvedor.greetyfy.R
import com.dalvedor.greetyfy.logick.analytics.AnalyticsService
import com.dalvedor.greetyfy.models.CategoryModel
import com.dalvedor.greetyfy.models.SectionCards

abstract class ACardsListActivity : AppCompatActivity() {

    companion object {
        private const val LOG_TAG = "CardsListActivity"
    }

    private val mPresenter = CardsListPresenter.newInstance()

    /**
     * Of its callbacks, only onPageSelected does anything: it hands the page index to the
     * presenter.
     */
    private val listenerPager = object : ViewPager.OnPageChangeListener{
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {

        }

        override fun onPageSelected(position: Int) {
            mPresenter.onPageSelected(position)
        }

    }

    /**
     * All three callbacks are empty, so registering this listener changes no behaviour.
     */
    private val listenerTabs = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {

        }

        override fun onTabSelected(tab: TabLayout.Tab?) {

        }

    }



    inner class CardsListViewContract : CardsListContract.View{
        override fun showCategoryProgressBar() {
            if(findViewById<ProgressBar>(R.id._allProgress).visibility != View.VISIBLE){
                findViewById<ProgressBar>(R.id._allProgress).visibility = View.VISIBLE
            }

            // Showing progress also clears the pager by installing an adapter built from an empty
            // array.
            setCategory(arrayOf<CategoryModel>())
        }

        override fun cancelCategoryProgressBar() {
            if(findViewById<ProgressBar>(R.id._allProgress).visibility != View.GONE){
                findViewById<ProgressBar>(R.id._allProgress).visibility = View.GONE
            }
        }

        override fun setCategory(category: Array<CategoryModel>) {
            // The qualified call reaches the activity's private setCategory; unqualified, it would
            // resolve to this method and recurse without end.
            this@ACardsListActivity.setCategory(category)
        }

        override fun setTitle(name: String) {
            val title: AppCompatTextView = findViewById(R.id._title)
            title.text = name
        }

        /**
         * Errors from the presenter are dropped and nothing is shown.
         */
        override fun showError(mess: String) {

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cardslist)

        AnalyticsService.instance.start()
        mPresenter.attachView(CardsListViewContract())
        initUi()

        // Called after attachView and initUi, and before the starting section is chosen below.
        mPresenter.viewIsReady()

        // Any section other than LIFESTYLE or HOLIDAY opens Birthday. The presenter is called
        // first, then the bottom bar item is checked to match, without calling its listener.
        when(startSection){
            SectionCards.LIFESTYLE ->{
                mPresenter.onClickBottomBarLifestyle()

                val _bottomBar: BottomNavigationView = findViewById(R.id._bottomBar)
                _bottomBar.menu.findItem(R.id.nav_lifestyle).isChecked = true
            }
            SectionCards.HOLIDAY ->{
                mPresenter.onClickBottomBarHolidays()

                val _bottomBar: BottomNavigationView = findViewById(R.id._bottomBar)
                _bottomBar.menu.findItem(R.id.nav_holidays).isChecked = true

            }
            else -> {
                mPresenter.onClickBottomBarBirthday()

                val _bottomBar: BottomNavigationView = findViewById(R.id._bottomBar)
                _bottomBar.menu.findItem(R.id.nav_birthday).isChecked = true
            }
        }
    }

    /**
     * Read once in onCreate, so a subclass must have its value ready by then.
     */
    abstract val startSection: SectionCards

    private fun initUi() {

        val _bottomBar: BottomNavigationView = findViewById(R.id._bottomBar)
        // Analytics is logged before the presenter call; returning true for any id, known or not,
        // shows the item as selected.
        _bottomBar.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    R.id.nav_lifestyle -> {
                        AnalyticsService.instance.clickSectionLifestyle()
                        mPresenter.onClickBottomBarLifestyle()
                    }
                    R.id.nav_birthday -> {
                        AnalyticsService.instance.clickSectionBirthday()
                        mPresenter.onClickBottomBarBirthday()
                    }
                    R.id.nav_holidays -> {
                        AnalyticsService.instance.clickSectionHolidays()
                        mPresenter.onClickBottomBarHolidays()
                    }
                }
                return true
            }
        })

        // This first adapter has no categories; setCategory later replaces it with a new one.
        val pagerAdapter = CategoryListAdapter(supportFragmentManager)

        val viewPager = findViewById<ViewPager>(R.id._cardViewPager)
        viewPager.adapter = pagerAdapter

        val tabLayout = findViewById<TabLayout>(R.id._tabAddressist)

        // Tabs are built from the pager's adapter and follow it when a new adapter is set.
        tabLayout.setupWithViewPager(findViewById<ViewPager>(R.id._cardViewPager))

        addListenerTabSelector()
        addListenerSwipePager()
    }

    /**
     * Removing before adding keeps repeated calls from registering the same listener twice.
     */
    private fun addListenerTabSelector(){
        findViewById<TabLayout>(R.id._tabAddressist).removeOnTabSelectedListener(listenerTabs)
        findViewById<TabLayout>(R.id._tabAddressist).addOnTabSelectedListener(listenerTabs)
    }

    private fun addListenerSwipePager(){
        findViewById<ViewPager>(R.id._cardViewPager).removeOnPageChangeListener(listenerPager)
        findViewById<ViewPager>(R.id._cardViewPager).addOnPageChangeListener(listenerPager)
    }

    private fun setCategory(categorys: Array<CategoryModel>) {

        // A new adapter is built on every call instead of updating the current one, so the pager
        // rebuilds all its pages.
        val pagerAdapter = CategoryListAdapter(supportFragmentManager)
        pagerAdapter.setCategorys(categorys)

        val viewPager = findViewById<ViewPager>(R.id._cardViewPager)
        viewPager.adapter = pagerAdapter
    }

}
