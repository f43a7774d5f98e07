package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Önceden tanımlanmış hazır tema bilgisi.
 */
data class PresetThemeInfo(
    val id: String,
    val name: String,
    val desc: String,
    val topBarColor: Color,
    val cardColor: Color
)
