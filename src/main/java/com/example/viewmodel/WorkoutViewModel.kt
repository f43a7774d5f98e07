/*
 * Holds the state of one arithmetic workout: it builds a question list from the chosen category
 * and options, takes keypad input, checks each answer as it is typed, runs a stopwatch, and stores
 * the finished result. Analytics lists come from the repository: loadCategoryData collects three
 * flows for one category into private StateFlows. The settings setters only change quizState;
 * their values take effect when startWorkout reads them to build questions and reset progress.
 * Each correct answer goes through advanceQuestion, and the last one sets isFinished, stops the
 * timer and saves a WorkoutResult. Sounds play through a ToneGenerator, which is optional and
 * released in onCleared.
 */
package com.example.viewmodel

import android.app.Application
import android.media.AudioManager
import android.media.ToneGenerator

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.example.data.db.AppDatabase
import com.example.data.model.MathQuestion
import com.example.data.model.UserSettings
import com.example.data.model.WorkoutResult
import com.example.data.repository.WorkoutRepository

import kotlin.math.pow
import kotlin.random.Random

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class WorkoutViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Assigned once in init, before any coroutine is launched, so every later call can use it.
     */
    private val repository: WorkoutRepository
    
    // Settings flows
    val userSettings = MutableStateFlow(UserSettings())
    
    // Quiz session state
    val quizState = MutableStateFlow(QuizState())
    
    // Scores and trends in analytics
    private val _highscores = MutableStateFlow<List<WorkoutResult>>(emptyList())
    /**
     * Read-only views of the private flows; only the collectors started by loadCategoryData write
     * them.
     */
    val highscores: StateFlow<List<WorkoutResult>> = _highscores.asStateFlow()
    
    private val _recentResults = MutableStateFlow<List<WorkoutResult>>(emptyList())
    val recentResults: StateFlow<List<WorkoutResult>> = _recentResults.asStateFlow()
    
    private val _trendResults = MutableStateFlow<List<WorkoutResult>>(emptyList())
    val trendResults: StateFlow<List<WorkoutResult>> = _trendResults.asStateFlow()

    // Ticker Job for active workout timer
    private var timerJob: Job? = null
    
    // Sound generator
    private var toneGenerator: ToneGenerator? = null

    /**
     * The database and repository have to exist before the launched block below uses them.
     */
    init {
        val db = AppDatabase.getDatabase(application)
        repository = WorkoutRepository(db.workoutResultDao())
        
        // Setup audio engine
        try {
            // If the ToneGenerator cannot be created, toneGenerator stays null and playBeep
            // returns without sound; the workout runs the same way. Volume 80 is on
            // ToneGenerator's 0 to 100 scale.
            toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, 80)
        } catch (e: Exception) {
            // ignore audio setup issues
        }
        
        // Seed initial runs locally if needed and fetch data for initial category
        viewModelScope.launch {
            // Runs in order inside one coroutine, so the seed rows are written before the first
            // category is read.
            repository.prepopulateInitialDataIfNeeded()
            loadCategoryData("addition")
        }
    }

    // Collectors of the category loaded last; cancelled on the next load so that they can no longer
    // overwrite the lists with another category's rows.
    private var categoryJob: Job? = null

    /**
     * Cancelling the old parent job also cancels its three child collectors. collectLatest keeps
     * each list in step with later database emissions until the next call.
     */
    fun loadCategoryData(categoryKey: String) {
        categoryJob?.cancel()
        categoryJob = viewModelScope.launch {
            // The three collectors are separate children so they run at the same time, since each
            // Room-style flow keeps collecting and never completes.
            launch {
                repository.getTopHighscores(categoryKey).collectLatest {
                    _highscores.value = it
                }
            }
            launch {
                repository.getRecentResults(categoryKey).collectLatest {
                    _recentResults.value = it
                }
            }
            launch {
                repository.getTrendResults(categoryKey).collectLatest {
                    _trendResults.value = it
                }
            }
        }
    }

    fun updateSettings(newSettings: UserSettings) {
        userSettings.value = newSettings
    }

    fun setDifficulty(diff: String) {
        // Only stored here; it changes questions only when the next startWorkout runs.
        quizState.value = quizState.value.copy(selectedDifficulty = diff)
    }

    fun setQuestionCount(count: Int) {
        quizState.value = quizState.value.copy(selectedQuestionCount = count)
    }

    /**
     * Turns membership of a table on or off. For example {3,7} with 3 gives {7}, but {7} with 7
     * stays {7}, so times_tables questions always have a table to use.
     */
    fun toggleTimesTable(num: Int) {
        val currentSet = quizState.value.selectedTables.toMutableSet()
        if (currentSet.contains(num)) {
            if (currentSet.size > 1) { // must select at least 1 table
                currentSet.remove(num)
            }
        } else {
            currentSet.add(num)
        }
        quizState.value = quizState.value.copy(selectedTables = currentSet)
    }

    /**
     * All seven flags are replaced together; they are used only by the "custom" category when the
     * next workout starts.
     */
    fun updateCustomOps(add: Boolean, sub: Boolean, mult: Boolean, div: Boolean, sqrt: Boolean, exp: Boolean, cbrt: Boolean) {
        quizState.value = quizState.value.copy(
            customAddition = add,
            customSubtraction = sub,
            customMultiplication = mult,
            customDivision = div,
            customSquareRoot = sqrt,
            customExponent = exp,
            customCubeRoot = cbrt
        )
    }

    // Setup and initiate quiz
    fun startWorkout(categoryKey: String, categoryTitle: String) {
        // Snapshot of the selections; copy then keeps them and resets only the progress fields.
        val state = quizState.value
        val questions = generateQuestions(
            categoryKey = categoryKey,
            difficulty = state.selectedDifficulty,
            count = state.selectedQuestionCount,
            tables = state.selectedTables,
            customAdd = state.customAddition,
            customSub = state.customSubtraction,
            customMult = state.customMultiplication,
            customDiv = state.customDivision,
            customSq = state.customSquareRoot,
            customExp = state.customExponent,
            customCb = state.customCubeRoot
        )
        
        // Any earlier workout's index, input, score and finished flag are cleared here, so a new
        // start never carries over old progress.
        quizState.value = state.copy(
            categoryKey = categoryKey,
            categoryTitle = categoryTitle,
            questions = questions,
            currentQuestionIndex = 0,
            userAnswerInput = "",
            correctCount = 0,
            startTimeMs = System.currentTimeMillis(),
            currentDurationMs = 0L,
            isFinished = false,
            isShowingResult = false
        )
        
        // Start dynamic stopwatch updates
        startTimer()
    }

    /**
     * The job cancelled first is any ticker still running from an earlier start, so only one loop
     * updates currentDurationMs.
     */
    private fun startTimer() {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            // Elapsed time is measured from this coroutine's own start, not from
            // QuizState.startTimeMs. The loop ends when isFinished becomes true or the job is
            // cancelled.
            val startMillis = System.currentTimeMillis()
            while (!quizState.value.isFinished) {
                // Updates every 50 ms, so the shown time is at most about 50 ms behind the real
                // elapsed time.
                delay(50)
                val elapsed = System.currentTimeMillis() - startMillis
                quizState.value = quizState.value.copy(currentDurationMs = elapsed)
            }
        }
    }

    // Interactive Numpad inputs
    fun onKeypadInput(key: String) {
        val state = quizState.value
        // After finishing, or with no questions, keys are ignored, so input cannot change a
        // completed workout.
        if (state.isFinished || state.questions.isEmpty()) return

        var newInput = state.userAnswerInput
        // A minus counts only as the first character; pressing it later leaves the input
        // unchanged, so "-" can appear only at the start.
        if (key == "-") {
            if (newInput.isEmpty()) newInput = "-"
        } else {
            newInput += key
        }

        // Published before the check so advanceQuestion, which reads quizState.value, sees the
        // latest input before it clears it.
        quizState.value = state.copy(userAnswerInput = newInput)
        
        // Live Check match!
        val currentQ = state.questions.getOrNull(state.currentQuestionIndex) ?: return
        val expected = currentQ.correctAnswer.toString()
        
        // With expected "42": "4" is a prefix and stays silent, "42" matches and advances, "45"
        // has full length but is not a prefix and beeps. "5" is wrong but shorter, so it stays
        // silent. A wrong input stays in place and each further digit beeps until backspace.
        if (newInput == expected) {
            // Player typed correct number!
            playBeep(true)
            advanceQuestion()
        } else if (newInput.length >= expected.length && !expected.startsWith(newInput)) {
            // Error / beep
            playBeep(false)
        }
    }

    /**
     * Only shortens the input; it does not check it again, so removing a wrong digit never counts
     * as an answer by itself.
     */
    fun onKeypadBackspace() {
        val state = quizState.value
        if (state.userAnswerInput.isNotEmpty()) {
            quizState.value = state.copy(userAnswerInput = state.userAnswerInput.dropLast(1))
        }
    }

    /**
     * Called only after an exact match, so correctCount goes up by one on every call and counts
     * the questions solved.
     */
    private fun advanceQuestion() {
        val state = quizState.value
        val nextIdx = state.currentQuestionIndex + 1
        
        val newCorrectCount = state.correctCount + 1
        
        // Finishing happens when the solved question was the last one; for 10 questions that is
        // when nextIdx reaches 10.
        if (nextIdx >= state.questions.size) {
            // Workout Finished!
            timerJob?.cancel()
            // Read after cancelling the ticker, so this is the last duration it wrote, up to one
            // 50 ms tick behind the real finish.
            val totalDuration = quizState.value.currentDurationMs
            
            // Save result through the repository
            val result = WorkoutResult(
                categoryId = state.categoryKey,
                categoryName = state.categoryTitle,
                levelName = state.selectedDifficulty,
                durationMs = totalDuration,
                taskCount = state.questions.size,
                correctCount = newCorrectCount
            )
            // The insert runs in the background; the state change below does not wait for it. The
            // repository flows then send the new row to the collected lists.
            viewModelScope.launch {
                repository.insertResult(result)
            }
            
            // The index stays on the last question (nextIdx - 1) so that getOrNull on it still
            // finds a question after the end.
            quizState.value = state.copy(
                correctCount = newCorrectCount,
                isFinished = true,
                currentQuestionIndex = nextIdx - 1, // end
                userAnswerInput = ""
            )
        } else {
            quizState.value = state.copy(
                currentQuestionIndex = nextIdx,
                userAnswerInput = "",
                correctCount = newCorrectCount
            )
        }
    }

    /**
     * With sound off, or no generator, this returns at once; errors from startTone are caught so a
     * beep can never stop input handling.
     */
    private fun playBeep(success: Boolean) {
        if (!userSettings.value.soundEnabled) return
        try {
            val tg = toneGenerator ?: return
            if (success) {
                tg.startTone(ToneGenerator.TONE_PROP_ACK, 80) // success tone
            } else {
                tg.startTone(ToneGenerator.TONE_PROP_NACK, 120) // error tone
            }
        } catch (e: Exception) {}
    }

    // Dynamic Question Generator
    private fun generateQuestions(
        categoryKey: String,
        difficulty: String,
        count: Int,
        tables: Set<Int>,
        customAdd: Boolean,
        customSub: Boolean,
        customMult: Boolean,
        customDiv: Boolean,
        customSq: Boolean,
        customExp: Boolean,
        customCb: Boolean
    ): List<MathQuestion> {
        val list = mutableListOf<MathQuestion>()
        // A count of zero or below gives 10 questions.
        val n = if (count <= 0) 10 else count

        // Base limits based on difficulty
        val (minVal, maxVal) = when(difficulty) {
            "Einfach" -> 2 to 20
            "Mittel" -> 10 to 50
            "Schwer" -> 20 to 100
            else -> 2 to 20
        }

        // Each question is drawn on its own, so a list can hold the same question more than once.
        for (i in 0 until n) {
            // Known keys each produce a question; any other key gives null, and the run block
            // after the when then draws from the basic mix.
            val q = when (categoryKey) {
                "addition" -> {
                    // nextInt's upper bound is exclusive: for "Einfach" both operands are 2..19,
                    // so sums are 4..38.
                    val a = Random.nextInt(minVal, maxVal)
                    val b = Random.nextInt(minVal, maxVal)
                    MathQuestion("$a + $b", a + b)
                }
                "subtraction" -> {
                    // b is drawn below a, so the difference is at least 1 and never negative; with
                    // "Einfach", a is 7..34.
                    val a = Random.nextInt(minVal + 5, maxVal + 15)
                    val b = Random.nextInt(minVal, a)
                    MathQuestion("$a - $b", a - b)
                }
                "multiplication" -> {
                    // "Einfach" gives factors 2..9 and products up to 81; any other difficulty
                    // gives 5..19, up to 361.
                    val minLim = if (difficulty == "Einfach") 2 else 5
                    val maxLim = if (difficulty == "Einfach") 10 else 20
                    val a = Random.nextInt(minLim, maxLim)
                    val b = Random.nextInt(minLim, maxLim)
                    MathQuestion("$a × $b", a * b)
                }
                "division" -> {
                    // The dividend is built as divisor times quotient, so the division is always
                    // exact: b=7, q=4 gives "28 ÷ 7" with answer 4.
                    val b = Random.nextInt(2, 12) // divisor
                    val q = Random.nextInt(2, 12) // quotient
                    val a = b * q
                    MathQuestion("$a ÷ $b", q)
                }
                "times_tables" -> {
                    // With an empty set this falls back to table 2; factors run from 1 to 10.
                    val table = tables.randomOrNull() ?: 2
                    val factor = Random.nextInt(1, 11)
                    MathQuestion("$table × $factor", table * factor)
                }
                "mult_div" -> {
                    val isMult = Random.nextBoolean()
                    if (isMult) {
                        val a = Random.nextInt(2, 12)
                        val b = Random.nextInt(2, 12)
                        MathQuestion("$a × $b", a * b)
                    } else {
                        val b = Random.nextInt(2, 12)
                        val q = Random.nextInt(2, 12)
                        val a = b * q
                        MathQuestion("$a ÷ $b", q)
                    }
                }
                "add_sub" -> {
                    val isAdd = Random.nextBoolean()
                    if (isAdd) {
                        val a = Random.nextInt(minVal, maxVal)
                        val b = Random.nextInt(minVal, maxVal)
                        MathQuestion("$a + $b", a + b)
                    } else {
                        val a = Random.nextInt(minVal + 5, maxVal + 10)
                        val b = Random.nextInt(minVal, a)
                        MathQuestion("$a - $b", a - b)
                    }
                }
                "arithmetic_memory" -> {
                    // Mental arithmetic text question, e.g.: 12 + 5 × 3
                    val firstVal = Random.nextInt(5, 20)
                    val op1 = if (Random.nextBoolean()) "+" else "-"
                    val secondVal = Random.nextInt(2, 10)
                    
                    // With firstVal 5..19 and secondVal 2..9, the intermediate can drop to 5 - 9 =
                    // -4. "×" binds before "+" and "-", so the final answer can be negative, down
                    // to 5 - 9 × 4 = -31, and has to be typed with a leading "-".
                    val intermediate = if (op1 == "+") firstVal + secondVal else firstVal - secondVal
                    // op2 and thirdVal (2..4) are drawn on their own; only "+" goes on from the
                    // left-to-right intermediate.
                    val op2 = if (Random.nextBoolean()) "+" else "×"
                    val thirdVal = Random.nextInt(2, 5)
                    
                    // For "×" the product is taken first: 12 + 5 × 3 gives 27, not 51.
                    val finalResult = if (op2 == "+") intermediate + thirdVal
                        else if (op1 == "+") firstVal + secondVal * thirdVal else firstVal - secondVal * thirdVal
                    
                    MathQuestion("$firstVal $op1 $secondVal $op2 $thirdVal", finalResult)
                }
                "square_exp" -> {
                    // Square roots come from 4..225, powers are base 2..9 squared or cubed (up to
                    // 729), and cube roots come from 8..125, so every answer is a whole number.
                    when (Random.nextInt(3)) { // 0: √, 1: ^, 2: ∛
                        0 -> {
                            val x = Random.nextInt(2, 16)
                            MathQuestion("√${x * x}", x)
                        }
                        1 -> {
                            val base = Random.nextInt(2, 10)
                            val exponent = Random.nextInt(2, 4)
                            // The double power of small integers is exact, so toInt returns the
                            // exact result, such as 9³ giving 729.
                            val res = base.toDouble().pow(exponent).toInt()
                            MathQuestion("${base}${if (exponent == 2) "²" else "³"}", res)
                        }
                        else -> {
                            val x = Random.nextInt(2, 6)
                            MathQuestion("∛${x * x * x}", x)
                        }
                    }
                }
                "custom" -> {
                    // Picks a random operation among enabled ones
                    val enabled = mutableListOf<String>()
                    // Each enabled flag adds one entry, so every enabled operation has the same
                    // chance, whatever the others.
                    if (customAdd) enabled.add("add")
                    if (customSub) enabled.add("sub")
                    if (customMult) enabled.add("mult")
                    if (customDiv) enabled.add("div")
                    if (customSq) enabled.add("sq")
                    if (customExp) enabled.add("exp")
                    if (customCb) enabled.add("cb")
                    
                    if (enabled.isEmpty()) enabled.add("add") // fallback
                    
                    // The ranges here are narrower than in square_exp: roots 2..14, squares 2..7
                    // and cube roots 2..4.
                    when (enabled.random()) {
                        "add" -> {
                            val a = Random.nextInt(minVal, maxVal)
                            val b = Random.nextInt(minVal, maxVal)
                            MathQuestion("$a + $b", a + b)
                        }
                        "sub" -> {
                            val a = Random.nextInt(minVal + 5, maxVal + 10)
                            val b = Random.nextInt(minVal, a)
                            MathQuestion("$a - $b", a - b)
                        }
                        "mult" -> {
                            val a = Random.nextInt(2, 12)
                            val b = Random.nextInt(2, 12)
                            MathQuestion("$a × $b", a * b)
                        }
                        "div" -> {
                            val b = Random.nextInt(2, 12)
                            val q = Random.nextInt(2, 12)
                            val a = b * q
                            MathQuestion("$a ÷ $b", q)
                        }
                        "sq" -> {
                            val x = Random.nextInt(2, 15)
                            MathQuestion("√${x * x}", x)
                        }
                        "exp" -> {
                            val x = Random.nextInt(2, 8)
                            MathQuestion("$x²", x * x)
                        }
                        else -> {
                            val x = Random.nextInt(2, 5)
                            MathQuestion("∛${x * x * x}", x)
                        }
                    }
                }
                else -> null
            } ?: run {
                // Fallback: random mix of basic operations
                when (Random.nextInt(4)) {
                    // Each of the four operations has a 1 in 4 chance; addition and subtraction
                    // follow the difficulty limits, while multiplication and division use fixed
                    // 2..11 operands.
                    0 -> {
                        val a = Random.nextInt(minVal, maxVal)
                        val b = Random.nextInt(minVal, maxVal)
                        MathQuestion("$a + $b", a + b)
                    }
                    1 -> {
                        val a = Random.nextInt(minVal + 5, maxVal + 10)
                        val b = Random.nextInt(minVal, a)
                        MathQuestion("$a - $b", a - b)
                    }
                    2 -> {
                        val a = Random.nextInt(2, 12)
                        val b = Random.nextInt(2, 12)
                        MathQuestion("$a × $b", a * b)
                    }
                    else -> {
                        val b = Random.nextInt(2, 12)
                        val q = Random.nextInt(2, 12)
                        val a = b * q
                        MathQuestion("$a ÷ $b", q)
                    }
                }
            }
            list.add(q)
        }
        return list
    }

    /**
     * The ticker and collectors stop with viewModelScope; the ToneGenerator is released here by
     * hand, and errors from release are ignored.
     */
    override fun onCleared() {
        super.onCleared()
        try {
            toneGenerator?.release()
        } catch (e: Exception) {}
    }
}
