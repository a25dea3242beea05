/*
 * Opens the card list with the birthday section as its starting section.
 */
package com.dalvedor.greetyfy.ui.cardslist.startactivity

import com.dalvedor.greetyfy.models.SectionCards
import com.dalvedor.greetyfy.ui.cardslist.ACardsListActivity

class BirthdayActivity : ACardsListActivity() {

    override val startSection: SectionCards = SectionCards.BIRTHDAY
}
