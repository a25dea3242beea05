/*
 * Mutable state holder: two picked files, a baby gender defaulting to male, and a celebrity-mode
 * flag.
 */
package com.jalvevel.babymakerapp.models

import java.io.File

class MainActivityViewModel {

    var celebrityModel: CelebrityModel? = null
    var babyModel: BabyModel? = null

    var stateGenerationIsCelebrity = false

    var fileFirst: File? = null
    var fileSecond: File? = null

    var genderBaby: String = "male"

    /**
     * True only when both files are set; either being null gives false.
     */
    fun isReadyFiles(): Boolean {
        return fileFirst != null && fileSecond != null
    }

}
