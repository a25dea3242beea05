/*
 * Opens the card list with the holiday section as its starting section.
 */
package com.dalvedor.greetyfy.ui.cardslist.startactivity

import com.dalvedor.greetyfy.models.SectionCards
import com.dalvedor.greetyfy.ui.cardslist.ACardsListActivity

class HolidayActivity : ACardsListActivity() {

    override val startSection: SectionCards = SectionCards.HOLIDAY
}
