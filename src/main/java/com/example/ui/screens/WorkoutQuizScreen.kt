/*
 * Renders one quiz session from a QuizState snapshot. While the quiz runs, it shows the progress
 * line, an optional timer, the current question, the typed answer and an on-screen keypad. Once
 * the quiz is finished, it shows the score, the final time and a button to leave. The screen keeps
 * no state of its own, so each recomposition reflects whatever the caller last put into quizState.
 * Key presses are passed up without being interpreted, and both the back arrow and the finish
 * button go to onExitRequested.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.LocalAppTheme
import com.example.viewmodel.QuizState

/**
 * Shows the running quiz from quizState and sends every key press to the callbacks. Checking the
 * answers, the timer and saving the result are done by the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WorkoutQuizScreen(
    quizState: QuizState,
    showTimer: Boolean,
    onKeypadInput: (String) -> Unit,
    onKeypadBackspace: () -> Unit,
    onKeypadSubmit: () -> Unit,
    onExitRequested: () -> Unit
) {
    val appTheme = LocalAppTheme.current

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = quizState.categoryTitle,
                        modifier = Modifier.fillMaxWidth(),
                        color = appTheme.onPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onExitRequested, modifier = Modifier.testTag("back_button")) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = appTheme.onPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = appTheme.primary)
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(appTheme.background)
                .padding(horizontal = 24.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // isFinished picks between the two layouts. The keypad exists only in the running
            // branch, so no input callback can fire from this screen after the quiz ends.
            if (!quizState.isFinished) {
                // getOrNull keeps the screen drawable when currentQuestionIndex is past the end or
                // the list is empty, e.g. index 10 in a list of 10. The question text then falls
                // back to an empty string.
                val question = quizState.questions.getOrNull(quizState.currentQuestionIndex)
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // The index is zero-based, so with ten questions the first one reads "Frage 1
                    // / 10".
                    Text(
                        text = "Frage ${quizState.currentQuestionIndex + 1} / ${quizState.questions.size}",
                        color = appTheme.cardContent,
                        fontSize = 14.sp,
                        modifier = Modifier.testTag("quiz_progress")
                    )
                    // When showTimer is false the timer text is left out of the tree entirely,
                    // which is why the settings test can assert that the quiz_timer tag does not
                    // exist.
                    if (showTimer) {
                        Text(
                            text = formatDurationMs(quizState.currentDurationMs),
                            color = appTheme.cardContent,
                            fontSize = 14.sp,
                            modifier = Modifier.testTag("quiz_timer")
                        )
                    }
                }
                Text(
                    text = question?.questionText ?: "",
                    color = appTheme.cardContent,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.testTag("quiz_question")
                )
                // The fixed height keeps this line the same size whether or not anything has been
                // typed yet.
                Text(
                    text = quizState.userAnswerInput,
                    color = appTheme.cardContent,
                    fontSize = 26.sp,
                    modifier = Modifier.height(36.dp).testTag("quiz_answer")
                )

                // "⌫" removes the last character, "OK" is the submit key
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each label is passed on as it stands, so onKeypadInput receives "-" or a
                    // single digit. The labels also form the test tags, e.g. key_7, key_- or
                    // key_OK.
                    listOf(
                        listOf("1", "2", "3"),
                        listOf("4", "5", "6"),
                        listOf("7", "8", "9"),
                        listOf("-", "0", "⌫"),
                        listOf("OK")
                    ).forEach { row ->
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Every key in a row gets weight 1, so the three-key rows split the
                            // width into thirds and the lone OK key spans the full width.
                            row.forEach { key ->
                                Button(
                                    onClick = {
                                        when (key) {
                                            "⌫" -> onKeypadBackspace()
                                            "OK" -> onKeypadSubmit()
                                            else -> onKeypadInput(key)
                                        }
                                    },
                                    modifier = Modifier.weight(1f).height(44.dp).testTag("key_$key"),
                                    shape = RoundedCornerShape(8.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = appTheme.success)
                                ) {
                                    Text(key, color = appTheme.onSuccess, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                    }
                }
            } else {
                // Result view: the correct count over the total number of questions, and the
                // duration from the same field the timer showed while the quiz ran.
                Text("Ergebnis", color = appTheme.cardContent, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text(
                    text = "${quizState.correctCount} / ${quizState.questions.size} richtig",
                    color = appTheme.cardContent,
                    fontSize = 18.sp,
                    modifier = Modifier.testTag("quiz_result")
                )
                // Unlike the running timer, the final time does not depend on showTimer and
                // appears in every finished quiz.
                Text(
                    text = formatDurationMs(quizState.currentDurationMs),
                    color = appTheme.cardContent,
                    fontSize = 18.sp,
                    modifier = Modifier.testTag("quiz_result_time")
                )
                // This uses the same exit callback as the back arrow. The flow tests expect it to
                // return to the category's start screen.
                Button(
                    onClick = onExitRequested,
                    modifier = Modifier.fillMaxWidth().height(48.dp).testTag("quiz_done_btn"),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = appTheme.success)
                ) {
                    Text("Zurück", color = appTheme.onSuccess, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
