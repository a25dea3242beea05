/*
 * Holds one card's id, image and video links, and its width and height.
 */
package com.dalvedor.greetyfy.models

data class CardModel(var id: Int, var linkImg: String,
                var linkVideo: String, var width: Int, var height: Int)
