/*
 * Loads lifestyle cards by passing SectionCards.LIFESTYLE to LoadCardsHelper.load; the shared lazy
 * instance is exposed only as ICardsManager.
 */
package com.dalvedor.greetyfy.logick.managers.cards

import com.dalvedor.greetyfy.models.CardModel
import com.dalvedor.greetyfy.models.SectionCards

class LifstyleManager: ICardsManager {

    private object Holder { val instance = LifstyleManager() }

    companion object {

        val instance: ICardsManager by lazy { Holder.instance }
    }

    override fun loadCards(addresistId: Int, page: Int, completion: (String?, Array<CardModel>?) -> Unit) {
        LoadCardsHelper.load(SectionCards.LIFESTYLE, addresistId, page, completion)
    }

    /**
     * The overload without a page asks for page 0, the same as calling the paged version with 0.
     */
    override fun loadCards(addresistId: Int, completion: (String?, Array<CardModel>?) -> Unit) {
        LoadCardsHelper.load(SectionCards.LIFESTYLE, addresistId, 0, completion)
    }
}
