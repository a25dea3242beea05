/*
 * Builds the category lists for the birthday, lifestyle and holiday sections on top of the three
 * network operations. Each load method waits for its operation's callback, parses any returned
 * array with CategoryParser and hands the caller the list along with the error text it got.
 */
package com.dalvedor.greetyfy.logick.managers.category

import com.dalvedor.greetyfy.JalvevelConfig
import com.dalvedor.greetyfy.R
import com.dalvedor.greetyfy.logick.pars.CategoryParser
import com.dalvedor.greetyfy.models.CategoryId
import com.dalvedor.greetyfy.models.CategoryModel
import com.dalvedor.greetyfy.models.SectionCards

/**
 * The private constructor means the only instance is the one reached through instance.
 */
class CategoryManager private constructor() {

    companion object {
        /**
         * lazy defaults to synchronized initialization, and Holder is created on first access, so
         * every caller shares one CategoryManager.
         */
        val instance: CategoryManager by lazy { Holder.INSTANCE }
    }

    private object Holder {
        val INSTANCE = CategoryManager()
    }

    /**
     * The result is never empty, because POPULAR and NEW always come first, even when the request
     * failed or returned nothing.
     */
    fun loadBirthday(completionHandler: (String?, Array<CategoryModel>) -> Unit) {
        BirthdayNetOperation.load { error, result ->
            val categoryModes: ArrayList<CategoryModel> = arrayListOf()
            // Names are read from resources at callback time, so they follow the current locale.
            categoryModes.add(
                CategoryModel(
                    CategoryId.POPULAR,
                    SectionCards.BIRTHDAY,
                    JalvevelConfig.instance.resources.getString(R.string.popular)
                )
            )
            categoryModes.add(
                CategoryModel(
                    CategoryId.NEW,
                    SectionCards.BIRTHDAY,
                    JalvevelConfig.instance.resources.getString(R.string.new_)
                )
            )
            // Parsed server categories are appended after the two fixed entries. A null result (an
            // error or no response) leaves just those two.
            result?.let { json ->
                val categoryModels = CategoryParser.parseArrayModelFromJsonBirthday(json)
                categoryModes.addAll(categoryModels)
            }

            // The error and the list are passed together, so a caller can show the fallback
            // categories while also reporting the message.
            completionHandler(error, categoryModes.toTypedArray())
        }
    }

    fun loadLifestyle(completionHandler: (String?, Array<CategoryModel>) -> Unit) {
        LifestyleNetOperation.load { error, result ->
            val categoryModes: ArrayList<CategoryModel> = arrayListOf()
            categoryModes.add(
                CategoryModel(
                    CategoryId.POPULAR,
                    SectionCards.LIFESTYLE,
                    JalvevelConfig.instance.resources.getString(R.string.popular)
                )
            )
            categoryModes.add(
                CategoryModel(
                    CategoryId.NEW,
                    SectionCards.LIFESTYLE,
                    JalvevelConfig.instance.resources.getString(R.string.new_)
                )
            )
            result?.let { json ->
                val categoryModels = CategoryParser.parseArrayModelFromJsonLifestyle(json)
                categoryModes.addAll(categoryModels)
            }

            completionHandler(error, categoryModes.toTypedArray())
        }
    }

    /**
     * Holiday has no fixed entries, so a failure or a null response produces an empty array.
     */
    fun loadHoliday(completionHandler: (String?, Array<CategoryModel>) -> Unit) {
        HolidayNetOperation.load { error, result ->
            var categoryModels = arrayOf<CategoryModel>()
            result?.let { json ->
                categoryModels = CategoryParser.parseArrayModelFromJsonHoliday(json)
            }

            completionHandler(error, categoryModels)
        }
    }

}
