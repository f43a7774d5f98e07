package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Hex kodu, adı ve rengiyle hazır bir renk öğesi.
 */
data class ColorSwatchItem(
    val hex: String,
    val name: String,
    val color: Color
)
