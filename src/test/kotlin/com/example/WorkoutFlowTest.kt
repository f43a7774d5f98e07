/*
 * Plays full workouts through MainActivity: the addition dashboard with its seeded results, the
 * times tables with a single row chosen, and a custom workout with division only. Answers are
 * typed on the keypad from the questions held in WorkoutViewModel's state, so every run answers
 * correctly whatever was generated. Durations are found by matching their formatted text on
 * screen.
 */
package com.example

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import com.example.ui.screens.formatDurationMs
import com.example.viewmodel.WorkoutViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each start of a workout, played to its end on the keypad through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class WorkoutFlowTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Returns the WorkoutViewModel scoped to the current activity, looked up again on each use.
     */
    private val viewModel get() = ViewModelProvider(rule.activity)[WorkoutViewModel::class.java]

    @After
    fun tearDown() = resetDatabase()

    /** The texts shaped like a formatted duration, top to bottom. */
    private fun durations(): List<String> = rule.onAllNodes(SemanticsMatcher("duration") { node ->
        node.config.getOrNull(SemanticsProperties.Text)?.any { it.text.matches(Regex("\\d\\d:\\d\\d\\.\\d\\d")) } == true
    }).fetchSemanticsNodes().sortedBy { it.boundsInRoot.top }.map { it.config[SemanticsProperties.Text].joinToString() }

    /** Types every answer on the keypad and returns the questions that were asked. */
    private fun playToEnd(): List<String> {
        // The questions are read once before typing. Answers are typed digit by digit with no OK
        // press, so the quiz is expected to move on as soon as the typed text matches.
        val questions = viewModel.quizState.value.questions
        questions.forEach { q ->
            rule.onNodeWithTag("quiz_question").assertTextEquals(q.questionText)
            // A negative answer's string starts with '-', which maps to the key_- tag.
            q.correctAnswer.toString().forEach { rule.onNodeWithTag("key_$it").performClick() }
        }
        rule.onNodeWithTag("quiz_result").assertTextEquals("${questions.size} / ${questions.size} richtig")
        return questions.map { it.questionText }
    }

    @Test
    fun dashboardShowsSeededResultsAndPlayedWorkoutIsListed() {
        rule.onNodeWithTag("category_btn_addition").performClick()
        // Ten durations are expected: the first five as the top list and the next five as the
        // recent list, read top to bottom. waitUntil allows up to five seconds for the database
        // flows to deliver them.
        val seeded = listOf("00:12.45", "00:13.59", "00:13.89", "00:14.30", "00:14.90", // Top 5, fastest first
            "00:16.59", "00:15.69", "00:15.59", "00:14.90", "00:14.30") // most recent 5, newest first
        rule.waitUntil(5_000) { durations() == seeded }

        rule.onNodeWithTag("start_workout_btn").performClick()
        rule.onNodeWithText("Addition").assertExists()
        rule.onNodeWithTag("quiz_timer").assertExists()
        // A wrong digit stays until it is backspaced; the question does not move on.
        val first = viewModel.quizState.value.questions[0]
        // Picks a first digit that differs from the answer's first character: 9, unless the answer
        // starts with 9, in which case 8.
        val wrong = if (first.correctAnswer.toString()[0] == '9') "8" else "9"
        rule.onNodeWithTag("key_$wrong").performClick()
        rule.onNodeWithTag("key_OK").performClick() // OK checks the answer and stays in the quiz
        rule.onNodeWithTag("quiz_answer").assertTextEquals(wrong)
        rule.onNodeWithTag("quiz_question").assertTextEquals(first.questionText)
        rule.onNodeWithTag("key_⌫").performClick()
        rule.onNodeWithTag("quiz_answer").assertTextEquals("")

        // Ten questions are expected for the addition workout.
        assertEquals(10, playToEnd().size)
        val time = formatDurationMs(viewModel.quizState.value.currentDurationMs)
        rule.onNodeWithTag("quiz_result_time").assertTextEquals(time)
        rule.onNodeWithTag("quiz_done_btn").performClick()

        // Index 5 is the first entry of the recent list, so the new result must show there as the
        // newest. It must also appear among the top five.
        rule.waitUntil(5_000) { durations().getOrNull(5) == time }
        // recentResults is newest first, so first() is the workout just played.
        val saved = viewModel.recentResults.value.first()
        assertEquals("addition" to 10, saved.categoryId to saved.correctCount)
        assertTrue(time in durations().take(5))
    }

    @Test
    fun timesTablesWithOnlySevenGivesTwentySevenTimesQuestions() {
        // After the times tables open, every number from 2 to 10 except 7 is tapped, which is
        // expected to leave only the seven row selected. The question count is then set to 20.
        rule.onNodeWithTag("category_btn_times_tables").performScrollTo().performClick()
        (2..10).filter { it != 7 }.forEach { rule.onAllNodesWithText(it.toString()).onFirst().performClick() }
        rule.onNodeWithContentDescription("Select count").performScrollTo().performClick()
        rule.onNodeWithText("20").performClick()
        rule.onNodeWithTag("start_timestables_btn").performClick()

        val questions = playToEnd()
        assertEquals(20, questions.size)
        // Every question must read "7 × n". The list of questions is the assertion message, so a
        // failure shows what was asked.
        assertTrue(questions.toString(), questions.all { it.matches(Regex("7 × \\d+")) })
        rule.onNodeWithTag("quiz_done_btn").performClick()
        // Finishing is expected to return to the times tables setup rather than home.
        rule.onNodeWithTag("start_timestables_btn").assertExists()
    }

    @Test
    fun customWithOnlyDivisionGivesOnlyDivisions() {
        rule.onNodeWithTag("category_btn_custom").performScrollTo().performClick()
        // Tapping these three is expected to turn them off, leaving division as the only
        // operation.
        listOf("Addition", "Subtraktion", "Multiplikation").forEach { rule.onNodeWithText(it).performClick() }
        rule.onNodeWithTag("start_custom_btn").performClick()

        val questions = playToEnd()
        assertEquals(10, questions.size)
        // Every question must have the form "a ÷ b" with whole numbers.
        assertTrue(questions.toString(), questions.all { it.matches(Regex("\\d+ ÷ \\d+")) })
        rule.onNodeWithTag("quiz_done_btn").performClick()
        rule.onNodeWithTag("start_custom_btn").assertExists()
    }
}
