/*
 * Callbacks a host implements to react to celebrity picks, search taps and back taps.
 */
package unnamed

import com.jalvevel.babymakerapp.models.CelebrityModel

interface FragmentCelebritySelectListener {

    fun onItemClickListener(model: CelebrityModel)
    fun onBtnSearchClickListener()
    fun onclickBtnBackFromSelectbleCeleb()
}
