package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Uygulamanın UI öğelerinin (Zemin, TopBar, Kartlar, Butonlar) renklerini tutan tema veri modeli.
 */
data class AppThemeColors(
    val id: String,
    val name: String,
    val primary: Color,
    val onPrimary: Color,
    val background: Color,
    val cardBackground: Color,
    val cardContent: Color,
    val cardStroke: Color,
    val success: Color,
    val onSuccess: Color,
    val isMetallic3D: Boolean = false
)
