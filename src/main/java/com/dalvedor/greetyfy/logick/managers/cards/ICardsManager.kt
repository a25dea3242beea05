/*
 * Shared contract of the card managers; results arrive in a callback taking a nullable error
 * message and a nullable card array.
 */
package com.dalvedor.greetyfy.logick.managers.cards

import com.dalvedor.greetyfy.models.CardModel

interface ICardsManager {
    fun loadCards(addresistId: Int, page: Int, completion: (String?, Array<CardModel>?) -> Unit)
    fun loadCards(addresistId: Int, completion: (String?, Array<CardModel>?) -> Unit)
}
