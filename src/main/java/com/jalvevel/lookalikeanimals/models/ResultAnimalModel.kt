package com.jalvevel.lookalikeanimals.models

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class ResultAnimalModel(
        var emotion: EmotionAnimal,

        var url:String,

        var title:String
):Serializable {
        // Drops the first character of url before appending it to the base address
        val fullUrl: String
                get() = "http://media.example/"+this.url.removeRange(0..0)
}
