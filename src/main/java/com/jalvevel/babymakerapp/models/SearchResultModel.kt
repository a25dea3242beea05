/*
 * Gson-mapped search hit pairing a full image and a thumbnail with source metadata; each part is
 * Serializable too.
 */
package com.jalvevel.babymakerapp.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SearchResultModel(
    val image: ImgModel,
    val thumbnail: ImgModel,
    val meta: DataModel
) : Serializable {

    /**
     * Maps the snake_case cite keys onto camelCase properties.
     */
    data class DataModel(
        val title: String,
        @SerializedName("cite_url") val citeUrl: String,
        @SerializedName("cite_name") val citeName: String
    ) : Serializable
}
