package com.example.data.model

/**
 * A question as shown to the player, e.g. "7 × 8", and the answer that must be typed.
 */
data class MathQuestion(
    val questionText: String,
    val correctAnswer: Int
)
