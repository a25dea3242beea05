/*
 * Identifies each module; MainActivity picks the screen to open from this value.
 */
package com.dalvedor.myapplication.models

enum class AppModulsId {
    BABY_MAKER, COOKIE,
    NUMEROLOGY, BIRTHDAY,
    LIFESTYLE, HOLIDAYS,
    LOVE_COMPATIBILITY, LOOK_A_LIKE,
    ANIMALS_LOOK_A_LIKE, THROUGH_CENTURIES,
    CCCR, DECADES
}
