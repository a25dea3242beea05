/*
 * Loads holiday cards through LoadCardsHelper.loadHoliday, which takes no page, so only the first
 * page carries data.
 */
package com.dalvedor.greetyfy.logick.managers.cards

import com.dalvedor.greetyfy.models.CardModel

class HolidayManagers: ICardsManager {

    private object Holder { val instance = HolidayManagers() }

    companion object {

        val instance: ICardsManager by lazy { Holder.instance }
    }

    override fun loadCards(addresistId: Int, page: Int, completion: (String?, Array<CardModel>?) -> Unit) {
        // Any page other than 0 reports success with an empty array, so page 3 gets (null, []) and
        // a pager can stop without an error.
        if (page == 0) {
            loadCards(addresistId, completion)
        } else {
            completion(null, arrayOf())
        }
    }

    override fun loadCards(addresistId: Int, completion: (String?, Array<CardModel>?) -> Unit) {
        LoadCardsHelper.loadHoliday(addresistId, completion)
    }
}
