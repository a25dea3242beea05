/*
 * Feeds the category pager. Each page is a FragmentCards built for the category at that position
 * and titled with its name, and setCategorys swaps in a whole new list and tells the pager to
 * refresh.
 */
package com.dalvedor.greetyfy.ui.cardslist

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.dalvedor.greetyfy.models.CategoryModel
import com.dalvedor.greetyfy.ui.cardslist.fragments.FragmentCards

/**
 * Адаптер для списка категорий
 */
class CategoryListAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    private var mCategorys = ArrayList<CategoryModel>()
    override fun getItem(position: Int): Fragment {
        return FragmentCards.newInstance(mCategorys[position])
    }

    override fun getCount(): Int {
        return mCategorys.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mCategorys[position].name
    }

    fun setCategorys(categorys:Array<CategoryModel>){
        // A new list is filled from the array, so later changes to the caller's array do not alter
        // the pages.
        mCategorys = ArrayList()
        mCategorys.addAll(categorys)
        notifyDataSetChanged()
    }
}
