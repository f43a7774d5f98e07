/*
 * Renders a per-category dashboard in Compose: a top bar with the category title and a back
 * action, a scrollable body with question count, difficulty, a trend chart and two lists of run
 * times, and a Start button pinned at the bottom. All data arrives as parameters and both actions
 * leave as callbacks, so the screen keeps no state of its own beyond its scroll position. Each
 * time list falls back to built-in sample results when its input is empty and shows at most five
 * entries, each turned into minutes, seconds and hundredths by formatDurationMs.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.WorkoutResult
import com.example.ui.components.ProgressTrendChart
import com.example.ui.theme.LocalAppTheme
import java.util.Locale

/**
 * The caller must pass already chosen and ordered lists: the screen never sorts or filters
 * highscores or recentResults, it only shows the first five in the order given, and trendResults
 * goes to the chart unchanged.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CategoryDashboardScreen(
    categoryTitle: String,
    questionCount: Int,
    difficulty: String,
    highscores: List<WorkoutResult>,
    recentResults: List<WorkoutResult>,
    trendResults: List<WorkoutResult>,
    onBack: () -> Unit,
    onStart: () -> Unit
) {
    // Only the top bar and the Start button take their colours from this theme; the body uses a
    // fixed white background and black text, so it keeps those colours under any theme.
    val appTheme = LocalAppTheme.current

    // Placing the Start button in bottomBar keeps it visible while the body scrolls, and the
    // innerPadding handed to the content keeps the body from sliding under either bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = categoryTitle,
                        modifier = Modifier.fillMaxWidth(),
                        color = appTheme.onPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack, modifier = Modifier.testTag("back_button")) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back",
                            tint = appTheme.onPrimary
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = appTheme.primary
                )
            )
        },
        bottomBar = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The button only forwards the click to onStart; what starts, and with which
                // settings, is decided by the caller.
                Button(
                    onClick = onStart,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .testTag("start_workout_btn"),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = appTheme.success
                    )
                ) {
                    Text(
                        text = "Start",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = appTheme.onSuccess
                    )
                }
            }
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(Color.White)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // In the Column above, innerPadding is applied before verticalScroll and the 24/16 dp
            // padding after it, so the bar insets stay fixed while the inner padding scrolls with
            // the content.
            Text(
                text = "Anzahl der Fragen: $questionCount",
                color = Color.Black,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "Schwierigkeit: $difficulty",
                color = Color.Black,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = "Ergebnistabelle",
                color = Color.Black,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Unlike the two lists below, the chart gets no sample data, so an empty trendResults
            // reaches ProgressTrendChart as it is.
            ProgressTrendChart(results = trendResults, modifier = Modifier.fillMaxWidth())

            Spacer(modifier = Modifier.height(20.dp))

            Text(
                text = "Top 5 Highscores",
                color = Color.Black,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Mock highscores shown while none are recorded
            val displayHighscores = if (highscores.isNotEmpty()) highscores else listOf(
                WorkoutResult(0L, "", "", "", 12450, 10, 10),
                WorkoutResult(0L, "", "", "", 13590, 10, 10),
                WorkoutResult(0L, "", "", "", 13890, 10, 10),
                WorkoutResult(0L, "", "", "", 15590, 10, 10),
                WorkoutResult(0L, "", "", "", 16590, 10, 10)
            )

            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The samples are used only when the list is completely empty, so two real
                // highscores show just two rows, while eight show only the first five.
                displayHighscores.take(5).forEach { res ->
                    Text(
                        text = formatDurationMs(res.durationMs),
                        color = Color(0xFF334155),
                        fontSize = 13.sp
                    )
                }
            }

            Spacer(modifier = Modifier.height(20.dp))

            Text(
                text = "Die aktuellsten 5 Ergebnisse",
                color = Color.Black,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Mock recent results
            val displayRecents = if (recentResults.isNotEmpty()) recentResults else listOf(
                WorkoutResult(0L, "", "", "", 12450, 10, 10),
                WorkoutResult(0L, "", "", "", 14300, 10, 10),
                WorkoutResult(0L, "", "", "", 13900, 10, 10),
                WorkoutResult(0L, "", "", "", 14900, 10, 10),
                WorkoutResult(0L, "", "", "", 15690, 10, 10)
            )

            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Same rule as for the highscores. The first sample here, 12450 ms, is shown as
                // "00:12.45".
                displayRecents.take(5).forEach { res ->
                    Text(
                        text = formatDurationMs(res.durationMs),
                        color = Color(0xFF334155),
                        fontSize = 13.sp
                    )
                }
            }

            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

/**
 * Formats milliseconds into "MM:SS.mm" Stopwatch style.
 */
fun formatDurationMs(ms: Long): String {
    // Integer division drops the fraction, so 12450 ms gives 12 whole seconds, split into 0
    // minutes and 12 seconds below.
    val totalSec = ms / 1000
    val mins = totalSec / 60
    val secs = totalSec % 60
    // The remainder of 450 ms becomes 45 hundredths; the last millisecond digit is cut off rather
    // than rounded, so 12459 ms also gives 45.
    val hundredths = (ms % 1000) / 10
    // Locale.US keeps the digits and separators the same on every device locale. %02d pads to two
    // digits but sets no upper limit, and there is no hour field, so 3,600,000 ms prints as
    // "60:00.00".
    return String.format(Locale.US, "%02d:%02d.%02d", mins, secs, hundredths)
}
