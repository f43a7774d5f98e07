package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Uygulamanın UI öğelerinin (Zemin, TopBar, Kartlar, Butonlar) renklerini tutan tema veri modeli.
 */
data class AppThemeColors(
    val id: String,
    val name: String,
    val topBarBg: Color,
    val topBarContent: Color,
    val screenBg: Color,
    val cardBg: Color,
    val cardContent: Color,
    val cardBorder: Color,
    val buttonBg: Color,
    val buttonContent: Color,
    val isMetallic3D: Boolean = false
)
