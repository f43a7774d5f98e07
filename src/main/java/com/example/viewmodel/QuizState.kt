/*
 * Immutable snapshot of one math quiz session, holding the chosen category, questions, progress,
 * typed answer, score, timing, finish flags and setup options.
 */
package com.example.viewmodel

import com.example.data.model.MathQuestion

/**
 * Every property is a val, so each change needs a new instance, typically via the generated
 * copy(). By default tables 2 through 10 are selected and only the four basic operations are
 * switched on.
 */
data class QuizState(
    val categoryKey: String = "addition",
    val categoryTitle: String = "Addition",
    val questions: List<MathQuestion> = emptyList(),
    val currentQuestionIndex: Int = 0,
    val userAnswerInput: String = "",
    val correctCount: Int = 0,
    val startTimeMs: Long = 0L,
    val currentDurationMs: Long = 0L,
    val isFinished: Boolean = false,
    val isShowingResult: Boolean = false,
    val isNewHighscore: Boolean = false,
    // Setup configurations
    val selectedDifficulty: String = "Einfach",
    val selectedQuestionCount: Int = 10,
    val selectedTables: Set<Int> = setOf(2, 3, 4, 5, 6, 7, 8, 9, 10),
    // Custom selection toggles
    val customAddition: Boolean = true,
    val customSubtraction: Boolean = true,
    val customMultiplication: Boolean = true,
    val customDivision: Boolean = true,
    val customSquareRoot: Boolean = false,
    val customExponent: Boolean = false,
    val customCubeRoot: Boolean = false
)
