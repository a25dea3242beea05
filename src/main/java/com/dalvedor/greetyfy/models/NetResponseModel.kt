/*
 * Carries a network reply: a numeric status, an untyped payload and an optional mes string.
 */
package com.dalvedor.greetyfy.models

data class NetResponseModel(
    val status: Int,
    val data: Any?,
    val mes: String?,
)
