package unnamed

import com.jalvevel.babymakerapp.models.CelebrityModel

interface FragmentCelebritySelectListener {

    fun onItemClickListener(it: CelebrityModel)
    fun onBtnSearchClickListener()
    fun onclickBtnBackFromSelectbleCeleb()
}
