/*
 * Builds the home screen list in display order. There are three section headers, each followed by
 * its module tiles, and all of them are typed as IAppModul so headers and tiles share one array.
 * The strings are resolved through App.instance's resources on every getAll call, while
 * backgrounds and icons are passed on as resource ids.
 */
package com.dalvedor.myapplication.logics

import com.dalvedor.myapplication.App
import com.dalvedor.myapplication.R
import com.dalvedor.myapplication.models.AppModulModel
import com.dalvedor.myapplication.models.AppModulTitleModel
import com.dalvedor.myapplication.models.AppModulsId
import com.dalvedor.myapplication.ui.main.IAppModul

/**
 * The home list: section headers and the module tiles MainActivity opens.
 */
class AppModulManager private constructor() {
    companion object {
        /**
         * Returns the single instance, which Holder creates on first use.
         */
        fun getInstance(): AppModulManager = Holder.INSTANCE
    }

    private object Holder { val INSTANCE = AppModulManager() }

    fun getAll(): Array<IAppModul> {
        val res = App.instance.resources
        // A local helper that resolves a tile's title and text strings. tag defaults to null; here
        // only the celebrity tile is given one, R.string.tag_top.
        fun tile(id: AppModulsId, title: Int, txt: Int, bg: Int, ic: Int, tag: String? = null) =
            AppModulModel(res.getString(title), id, bg, res.getString(txt), ic, tag)

        // The array order is the display order: each AppModulTitleModel opens a section that runs
        // until the next header. The three face tiles share one background and icon. The three
        // card tiles share one background, icon and text, R.string.tile_cards_txt.
        return arrayOf(
            AppModulTitleModel(res.getString(R.string.section_photo)),
            tile(AppModulsId.LOOK_A_LIKE, R.string.celeb_app, R.string.tile_celeb_txt, R.drawable.bg_tile_celeb, R.drawable.ic_tile_celeb, res.getString(R.string.tag_top)),
            tile(AppModulsId.ANIMALS_LOOK_A_LIKE, R.string.animal_app, R.string.tile_animal_txt, R.drawable.bg_tile_animal, R.drawable.ic_tile_animal),
            tile(AppModulsId.BABY_MAKER, R.string.baby_app, R.string.tile_baby_txt, R.drawable.bg_tile_baby, R.drawable.ic_tile_baby),
            tile(AppModulsId.THROUGH_CENTURIES, R.string.tile_centuries, R.string.tile_centuries_txt, R.drawable.bg_tile_face, R.drawable.ic_tile_face),
            tile(AppModulsId.CCCR, R.string.tile_cccr, R.string.tile_cccr_txt, R.drawable.bg_tile_face, R.drawable.ic_tile_face),
            tile(AppModulsId.DECADES, R.string.tile_decades, R.string.tile_decades_txt, R.drawable.bg_tile_face, R.drawable.ic_tile_face),
            AppModulTitleModel(res.getString(R.string.section_fun)),
            tile(AppModulsId.LOVE_COMPATIBILITY, R.string.love_app, R.string.tile_love_txt, R.drawable.bg_tile_love, R.drawable.ic_tile_love),
            tile(AppModulsId.COOKIE, R.string.cookie, R.string.tile_cookie_txt, R.drawable.bg_tile_cookie, R.drawable.ic_tile_cookie),
            AppModulTitleModel(res.getString(R.string.section_cards)),
            tile(AppModulsId.BIRTHDAY, R.string.tile_birthday, R.string.tile_cards_txt, R.drawable.bg_tile_cards, R.drawable.ic_tile_cards),
            tile(AppModulsId.LIFESTYLE, R.string.tile_lifestyle, R.string.tile_cards_txt, R.drawable.bg_tile_cards, R.drawable.ic_tile_cards),
            tile(AppModulsId.HOLIDAYS, R.string.tile_holidays, R.string.tile_cards_txt, R.drawable.bg_tile_cards, R.drawable.ic_tile_cards)
        )
    }
}
