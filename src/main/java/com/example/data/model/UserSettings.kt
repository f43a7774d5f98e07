package com.example.data.model

/**
 * theme is a preset id from PRESET_THEMES or "Custom", in which case customHex gives the colour.
 */
data class UserSettings(
    val theme: String = "Metallic 3D",
    val customHex: String = "#E91E63",
    val showTimer: Boolean = true,
    val soundEnabled: Boolean = true
)
