/*
 * Drives the card list screen: a bottom-bar tap makes that section current, clears the shown
 * categories, shows a progress bar and asks CategoryManager for that section's categories. When a
 * load reports back, the result is dropped unless its section is still the current one. Otherwise
 * the progress bar is hidden and either the error is shown or the categories are stored in
 * mListCategory, pushed to the view and the title refreshed. The title is a fixed string for
 * lifestyle and birthday; for holidays it is the date of the category on the selected page, so
 * page changes retitle from the same list.
 */
package com.dalvedor.greetyfy.ui.cardslist

import com.dalvedor.greetyfy.JalvevelConfig
import com.dalvedor.greetyfy.R
import com.dalvedor.greetyfy.logick.managers.category.CategoryManager
import com.dalvedor.greetyfy.models.CategoryModel
import com.dalvedor.greetyfy.models.SectionCards
import com.dalvedor.greetyfy.mvp.PresenterBase

class CardsListPresenter : CardsListContract.Presenter, PresenterBase<CardsListContract.View>() {
    /**
     * Current section; every load callback compares its own section against this to discard late
     * results.
     */
    private var mSection:SectionCards= SectionCards.LIFESTYLE
    private var mCategory:CategoryModel= CategoryModel()
    /**
     * Last loaded categories in page order; only the holiday title reads it, by page index.
     */
    private var mListCategory = ArrayList<CategoryModel>()

    override fun onPageSelected(position: Int) {
        setTitle(position)
    }

    override fun viewIsReady() {

    }

    /**
     * The default of 0 titles a fresh holiday load with its first page. Swiping to page 2 then
     * calls onPageSelected(2), and the title becomes mListCategory[2]'s date.
     */
    private fun setTitle(position:Int=0){
      when(this.mSection){
          SectionCards.LIFESTYLE-> {
                view?.setTitle(JalvevelConfig.instance.applicationContext.getString(R.string.сollections))
          }
          SectionCards.HOLIDAY->{
                view?.setTitle(mListCategory[position].getDateString())
          }
          SectionCards.BIRTHDAY->{
                view?.setTitle(JalvevelConfig.instance.applicationContext.getString(R.string.birthday_))
          }
      }
    }


    override fun onClickBottomBarLifestyle() {
        updateSection(SectionCards.LIFESTYLE)
    }

    override fun onClickBottomBarBirthday() {
        updateSection(SectionCards.BIRTHDAY)
    }

    override fun onClickBottomBarHolidays() {
        updateSection(SectionCards.HOLIDAY)
    }

    private fun updateSection(section: SectionCards){
        // Must be set before loading, because the callbacks registered in loadCategory test
        // against it.
        this.mSection = section
        updateCategory(section)
    }

    private fun updateCategory(section: SectionCards){
        mCategory = when (section) {
            SectionCards.LIFESTYLE-> {
                CategoryModel(SectionCards.LIFESTYLE)
            }
            SectionCards.HOLIDAY-> {
                CategoryModel(SectionCards.HOLIDAY)
            }
            SectionCards.BIRTHDAY-> {
                CategoryModel(SectionCards.BIRTHDAY)
            }
            else -> {
                return
            }
        }
        loadCategory(mSection)
    }


    private fun loadCategory(section: SectionCards){
        // Empties the pages first so the previous section's categories stay hidden while the new
        // load runs.
        setCategory(arrayOf())
        when(section){
            SectionCards.HOLIDAY->{
                view?.showCategoryProgressBar()
                val callback  = {error:String?,arr: Array<CategoryModel>?->
                    view?.cancelCategoryProgressBar()
                    if(error!=null) view?.showError(error)
                    else if (arr!=null){
                        mListCategory.clear()
                        mListCategory.addAll(arr)
                        setCategory(arr)
                        // Runs after the list is refilled because the holiday title reads
                        // mListCategory.
                        setTitle()
                    }
                    Unit
                }
                // Suppose the user taps Holidays and then Birthday before the holiday load
                // returns. mSection is then BIRTHDAY, so the holiday result is ignored, and the
                // birthday callback hides the progress bar.
                CategoryManager.instance.loadHoliday { error, arr -> if (section == mSection) callback(error, arr) }
            }
            SectionCards.LIFESTYLE->{
                view?.showCategoryProgressBar()
                val callback  = {error:String?,arr: Array<CategoryModel>?->
                    view?.cancelCategoryProgressBar()
                    if(error!=null) view?.showError(error)
                    else if (arr!=null){
                        setTitle()
                        mListCategory.clear()
                        mListCategory.addAll(arr)
                        setCategory(arr)
                    }
                    Unit
                }
                CategoryManager.instance.loadLifestyle { error, arr -> if (section == mSection) callback(error, arr) }
            }
            SectionCards.BIRTHDAY->{
                view?.showCategoryProgressBar()
                val callback  = {error:String?,arr: Array<CategoryModel>?->
                    view?.cancelCategoryProgressBar()
                    if(error!=null) view?.showError(error)
                    else if (arr!=null){
                        setTitle()
                        mListCategory.clear()
                        mListCategory.addAll(arr)
                        setCategory(arr)
                    }
                    Unit
                }
                CategoryManager.instance.loadBirthday { error, arr -> if (section == mSection) callback(error, arr) }
            }
        }
    }

    private fun setCategory(category:Array<CategoryModel>){
       view?.setCategory(category)
    }

    companion object {
        fun newInstance():CardsListContract.Presenter{
            return CardsListPresenter()
        }
    }
}
