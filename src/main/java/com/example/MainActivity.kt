/*
 * Hosts a math workout app: the activity gets one WorkoutViewModel, themes everything from its
 * user settings, and hands that model to a navigation graph of home, category dashboard, times
 * tables, custom setup, quiz and settings screens. MathWorkoutApp collects the model's state flows
 * once and passes their current values into whichever screen is showing. Screen callbacks call the
 * model first and then navigate, so loading category data and starting a workout both happen
 * before the next route composes.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.ui.screens.CategoryDashboardScreen
import com.example.ui.screens.CustomWorkoutScreen
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.SettingsScreen
import com.example.ui.screens.TimesTablesScreen
import com.example.ui.screens.WorkoutQuizScreen
import com.example.ui.theme.MathWorkoutTheme
import com.example.viewmodel.WorkoutViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // viewModel() here is scoped to the activity, so every screen in the graph shares this
            // one instance and it outlives configuration changes.
            val viewModel: WorkoutViewModel = viewModel()
            // Collecting settings at this level lets the theme recompose as soon as the user
            // changes a setting.
            val settings by viewModel.userSettings.collectAsState()
            MathWorkoutTheme(settings) {
                MathWorkoutApp(viewModel)
            }
        }
    }
}

@Composable
fun MathWorkoutApp(viewModel: WorkoutViewModel) {
    val navController = rememberNavController()
    // All five flows are collected above the NavHost, so each destination reads the same snapshot
    // and recomposes whenever any of them emits.
    val userSettings by viewModel.userSettings.collectAsState()
    val quizState by viewModel.quizState.collectAsState()
    val highscores by viewModel.highscores.collectAsState()
    val recentResults by viewModel.recentResults.collectAsState()
    val trendResults by viewModel.trendResults.collectAsState()

    NavHost(
        navController = navController,
        startDestination = "home",
        modifier = Modifier.fillMaxSize()
    ) {
        // Times tables and custom workouts open their own setup screens; every other category key
        // goes to the shared dashboard route.
        composable("home") {
            HomeScreen(
                onSelectCategory = { category ->
                    when (category.key) {
                        "times_tables" -> navController.navigate("times_tables")
                        "custom" -> navController.navigate("custom")
                        else -> {
                            // This runs before navigate, so the data request for this key is made
                            // before the dashboard composes; the dashboard only reads highscores,
                            // recentResults and trendResults.
                            viewModel.loadCategoryData(category.key)
                            // Key and title go into the path as plain segments, so key "addition"
                            // with title "Addition" gives "category_dashboard/addition/Addition".
                            navController.navigate("category_dashboard/${category.key}/${category.title}")
                        }
                    }
                },
                onOpenSettings = { navController.navigate("settings") }
            )
        }

        composable(
            "category_dashboard/{categoryKey}/{categoryTitle}",
            arguments = listOf(
                navArgument("categoryKey") { type = NavType.StringType },
                navArgument("categoryTitle") { type = NavType.StringType }
            )
        ) { backStackEntry ->
            val key = backStackEntry.arguments?.getString("categoryKey") ?: "addition"
            // Without arguments the dashboard falls back to the addition category for both its
            // label and the workout it starts.
            val title = backStackEntry.arguments?.getString("categoryTitle") ?: "Addition"
            
            // onStart reuses the key and title parsed from this route, so the quiz route carries
            // the same pair.
            CategoryDashboardScreen(
                categoryTitle = title,
                questionCount = quizState.selectedQuestionCount,
                difficulty = quizState.selectedDifficulty,
                highscores = highscores,
                recentResults = recentResults,
                trendResults = trendResults,
                onBack = { navController.popBackStack() },
                onStart = {
                    viewModel.startWorkout(key, title)
                    navController.navigate("quiz/$key/$title")
                }
            )
        }

        // This route always starts its workout under the key "times_tables" with the fixed title
        // "Einmaleins", using the tables toggled in quizState.
        composable("times_tables") {
            TimesTablesScreen(
                selectedTables = quizState.selectedTables,
                questionCount = quizState.selectedQuestionCount,
                onToggleTable = { viewModel.toggleTimesTable(it) },
                onQuestionCountChanged = { viewModel.setQuestionCount(it) },
                onBack = { navController.popBackStack() },
                onStart = {
                    viewModel.startWorkout("times_tables", "Einmaleins")
                    navController.navigate("quiz/times_tables/Einmaleins")
                }
            )
        }

        // The seven operation flags are read from quizState, and onOpsChanged sends all seven back
        // together, so a single toggle still rewrites the whole set.
        composable("custom") {
            CustomWorkoutScreen(
                add = quizState.customAddition,
                sub = quizState.customSubtraction,
                mult = quizState.customMultiplication,
                div = quizState.customDivision,
                sqrt = quizState.customSquareRoot,
                exp = quizState.customExponent,
                cbrt = quizState.customCubeRoot,
                difficulty = quizState.selectedDifficulty,
                questionCount = quizState.selectedQuestionCount,
                onOpsChanged = { a, s, m, d, sqrt, exp, cbrt ->
                    viewModel.updateCustomOps(a, s, m, d, sqrt, exp, cbrt)
                },
                onDifficultyChanged = { viewModel.setDifficulty(it) },
                onQuestionCountChanged = { viewModel.setQuestionCount(it) },
                onBack = { navController.popBackStack() },
                onStart = {
                    viewModel.startWorkout("custom", "Anpassbar")
                    navController.navigate("quiz/custom/Anpassbar")
                }
            )
        }

        // The quiz screen draws from quizState, which startWorkout prepared just before each
        // navigate to this route.
        composable(
            "quiz/{categoryKey}/{categoryTitle}",
            arguments = listOf(
                navArgument("categoryKey") { type = NavType.StringType },
                navArgument("categoryTitle") { type = NavType.StringType }
            )
        ) {
            // Exiting pops one entry, returning to whichever screen started the workout.
            WorkoutQuizScreen(
                quizState = quizState,
                showTimer = userSettings.showTimer,
                onKeypadInput = { viewModel.onKeypadInput(it) },
                onKeypadBackspace = { viewModel.onKeypadBackspace() },
                // An empty key leaves the typed answer as it is and runs the view model's check on it
                onKeypadSubmit = { viewModel.onKeypadInput("") },
                onExitRequested = { navController.popBackStack() }
            )
        }

        // Updated settings go back through the model's userSettings, which also feeds the theme
        // set up in MainActivity.
        composable("settings") {
            SettingsScreen(
                settings = userSettings,
                onUpdateSettings = { viewModel.updateSettings(it) },
                onBackClick = { navController.popBackStack() }
            )
        }
    }
}
