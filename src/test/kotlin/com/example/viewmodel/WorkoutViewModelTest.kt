/*
 * Exercises WorkoutViewModel inside a Robolectric application, backed by the Room database that
 * AppDatabase returns. Building the view model seeds addition results and loads three lists for
 * one category: highscores, recent results and trend, each exposed through value. Room delivers on
 * its own threads, so tests poll while idling the main looper until the lists arrive. The quiz
 * tests press keypad keys one character at a time, taking answers from each question's
 * correctAnswer, and tearDown runs resetDatabase after every test.
 */
package com.example.viewmodel

import android.media.ToneGenerator
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.data.db.AppDatabase
import com.example.data.model.WorkoutResult
import com.example.resetDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToneGenerator
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WorkoutViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Building the view model alone starts seeding and loading, since the first test waits for the
     * lists without making any other call.
     */
    private val viewModel = WorkoutViewModel(app)

    @After
    fun tearDown() = resetDatabase()

    /** Runs the main looper until actual() equals expected; Room answers on its own threads. */
    private fun <T> assertEventually(expected: T, actual: () -> T) {
        // Polls for at most ten seconds, idling the looper each round so posted updates land; on
        // timeout the final assertEquals reports the last value.
        val deadline = System.currentTimeMillis() + 10_000
        while (actual() != expected && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(expected, actual())
    }

    /** The durations of the top 5, the 5 most recent and the trend, as the dashboard shows them. */
    private fun lists(vm: WorkoutViewModel) = listOf(vm.highscores, vm.recentResults, vm.trendResults).map { it.value.map { r -> r.durationMs } }

    /**
     * Highscores are the five shortest durations in ascending order, trend holds all eight seeded
     * rows, and recent is the last five of trend reversed.
     */
    private val seeded = listOf(
        listOf(12450L, 13590L, 13890L, 14300L, 14900L),
        listOf(16590L, 15690L, 15590L, 14900L, 14300L),
        listOf(12450L, 13590L, 13890L, 14300L, 14900L, 15590L, 15690L, 16590L)
    )

    /**
     * Sends each character as a separate keypad press.
     */
    private fun type(text: String) = text.forEach { viewModel.onKeypadInput(it.toString()) }

    /**
     * Types the current question's correct answer, which moves the quiz on.
     */
    private fun answerCurrent() = type(viewModel.quizState.value.let { it.questions[it.currentQuestionIndex].correctAnswer.toString() })

    @Test
    fun seedsAdditionOnceAndQueriesOneCategoryInOrder() {
        assertEventually(seeded) { lists(viewModel) }

        // A second start finds the rows and seeds nothing more.
        val again = WorkoutViewModel(app)
        assertEventually(seeded) { lists(again) }
        // After switching this instance to subtraction, the one inserted 9000 ms row becomes every
        // list.
        again.loadCategoryData("subtraction")
        runBlocking {
            AppDatabase.getDatabase(app).workoutResultDao()
                .insertResult(WorkoutResult(categoryId = "subtraction", categoryName = "Subtraktion", levelName = "Mittel", durationMs = 9000, taskCount = 10, correctCount = 10))
        }
        val onlySubtraction = List(3) { listOf(9000L) }
        assertEventually(onlySubtraction) { lists(again) }
        // Waits and idles again so that a late addition result would overwrite the lists; they
        // must still be subtraction only, while the first instance keeps its own addition trend.
        Thread.sleep(200) // nothing of the category loaded before may arrive later
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(onlySubtraction, lists(again))
        assertEquals(seeded[2], lists(viewModel)[2])
    }

    @Test
    fun finishedWorkoutIsSavedWithItsCategoryLevelCountsAndDuration() {
        assertEventually(seeded) { lists(viewModel) }
        // A hard, three-question division workout.
        viewModel.setDifficulty("Schwer")
        viewModel.setQuestionCount(3)
        viewModel.loadCategoryData("division")
        viewModel.startWorkout("division", "Division")
        repeat(2) { answerCurrent() }
        // Moves the main looper's clock forward by 300 ms before the last answer, so time passes
        // within the workout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        answerCurrent()

        val state = viewModel.quizState.value
        assertTrue(state.isFinished)
        // The finished workout shows up in the reloaded division trend as its only row.
        assertEventually("division") { viewModel.trendResults.value.firstOrNull()?.categoryId }
        val saved = viewModel.trendResults.value.single()
        assertEquals(listOf("division", "Division", "Schwer"), listOf(saved.categoryId, saved.categoryName, saved.levelName))
        assertEquals(3 to 3, saved.taskCount to saved.correctCount)
        // The saved duration equals the one held in the final quiz state and must be positive.
        assertEquals(state.currentDurationMs, saved.durationMs)
        assertTrue(saved.durationMs > 0)
    }

    @Test
    fun keypadAdvancesOnlyOnExactMatch() {
        viewModel.startWorkout("addition", "Addition")
        val answer = viewModel.quizState.value.questions[0].correctAnswer.toString()

        // A wrong complete input is kept, does not advance the quiz and plays the NACK tone.
        type("0$answer") // a leading zero never matches
        assertEquals(0, viewModel.quizState.value.currentQuestionIndex)
        assertEquals("0$answer", viewModel.quizState.value.userAnswerInput)
        assertEquals(ToneGenerator.TONE_PROP_NACK, ShadowToneGenerator.getPlayedTones().last().type())

        // Clears the answer and its leading zero; one more backspace on empty input must not fail.
        repeat(answer.length + 1) { viewModel.onKeypadBackspace() }
        viewModel.onKeypadBackspace() // nothing left to remove
        type("-")
        type("-")
        assertEquals("-", viewModel.quizState.value.userAnswerInput) // "-" only as the first character
        // Removes the lone minus before the correct answer is typed.
        viewModel.onKeypadBackspace()

        // An exact match advances the quiz, counts it as correct, clears the input and plays ACK.
        type(answer)
        val state = viewModel.quizState.value
        assertEquals(1 to 1, state.currentQuestionIndex to state.correctCount)
        assertEquals("", state.userAnswerInput)
        assertEquals(ToneGenerator.TONE_PROP_ACK, ShadowToneGenerator.getPlayedTones().last().type())
    }

    @Test
    fun mixedQuestionsMultiplyBeforeAddingOrSubtracting() {
        // Forty questions give a broad sample of the random operators.
        viewModel.setQuestionCount(40)
        viewModel.startWorkout("arithmetic_memory", "Arithmetischer Speicher")
        viewModel.quizState.value.questions.forEach { q ->
            val (a, op1, b, op2, c) = q.questionText.split(" ")
            val sign = if (op1 == "+") 1 else -1
            val expected = if (op2 == "×") a.toInt() + sign * b.toInt() * c.toInt() else a.toInt() + sign * b.toInt() + c.toInt()
            assertEquals(q.questionText, expected, q.correctAnswer)
        }
    }

    @Test
    fun atLeastOneTimesTableStaysSelected() {
        (2..10).forEach { viewModel.toggleTimesTable(it) }
        // Toggling 2 through 10 in turn removes each table except the last, which is refused.
        assertEquals(setOf(10), viewModel.quizState.value.selectedTables)
        // Adding 3 first lets 10 be removed, leaving {3}.
        viewModel.toggleTimesTable(3)
        viewModel.toggleTimesTable(10)
        assertEquals(setOf(3), viewModel.quizState.value.selectedTables)
    }

    @Test
    fun customQuestionsUseTheEnabledOperationsOrAddition() {
        // Each call starts a new workout, so the questions are generated again.
        fun questions() = viewModel.run { startWorkout("custom", "Anpassbar"); quizState.value.questions.map { it.questionText } }

        viewModel.setQuestionCount(40)
        // With only the fifth and sixth flags on, every question is a root (√) or a square (²),
        // and both kinds appear.
        viewModel.updateCustomOps(false, false, false, false, true, true, false)
        val roots = questions()
        assertTrue(roots.all { it.startsWith("√") || it.endsWith("²") })
        assertTrue(roots.any { it.startsWith("√") } && roots.any { it.endsWith("²") })

        // With every flag off, the questions fall back to "a + b" addition.
        viewModel.updateCustomOps(false, false, false, false, false, false, false)
        assertTrue(questions().all { it.matches(Regex("\\d+ \\+ \\d+")) })
    }
}
