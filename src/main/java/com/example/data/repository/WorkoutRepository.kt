/*
 * Wraps the workout-result DAO, passing its three category-filtered flows and single inserts
 * straight through, and adds a one-time seeding step. prepopulateInitialDataIfNeeded reads the
 * first emission of the recent-results flow for "addition" and, only if that list is empty, writes
 * eight fixed Addition records one by one. Both suspend methods must be called from a coroutine.
 */
package com.example.data.repository

import com.example.data.db.WorkoutResultDao
import com.example.data.model.WorkoutResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

class WorkoutRepository(private val dao: WorkoutResultDao) {

    /**
     * Returns the DAO flow unchanged; which rows count as top highscores, and their order and
     * number, are set by the DAO query.
     */
    fun getTopHighscores(categoryKey: String): Flow<List<WorkoutResult>> = 
        dao.getTopHighscores(categoryKey)

    fun getRecentResults(categoryKey: String): Flow<List<WorkoutResult>> = 
        dao.getRecentResults(categoryKey)

    fun getTrendResults(categoryKey: String): Flow<List<WorkoutResult>> = 
        dao.getTrendResults(categoryKey)

    suspend fun insertResult(result: WorkoutResult) {
        dao.insertResult(result)
    }

    /**
     * Meant to run before results are shown; a second call adds nothing once any "addition" row
     * exists.
     */
    suspend fun prepopulateInitialDataIfNeeded() {
        // Check if we already have data in the database
        val list = dao.getRecentResults("addition").first()
        // Only the "addition" category is checked, so rows in other categories alone do not stop
        // the seeding.
        if (list.isEmpty()) {
            // A single base time keeps the records spaced 10 s apart, from currentTime-100000
            // (oldest, 12450 ms) to currentTime-30000 (newest, 16590 ms).
            val currentTime = System.currentTimeMillis()
            
            // Pre-seed some realistic initial records for Addition
            val sampleResults = listOf(
                WorkoutResult(
                    categoryId = "addition",
                    categoryName = "Addition",
                    levelName = "Einfach",
                    durationMs = 12450,
                    taskCount = 10,
                    correctCount = 10,
                    timestamp = currentTime - 100000
                ),
                WorkoutResult(
                    categoryId = "addition",
                    categoryName = "Addition",
                    levelName = "Einfach",
                    durationMs = 13590,
                    taskCount = 10,
                    correctCount = 10,
                    timestamp = currentTime - 90000
                ),
                WorkoutResult(
                    categoryId = "addition",
                    categoryName = "Addition",
                    levelName = "Einfach",
                    durationMs = 13890,
                    taskCount = 10,
                    correctCount = 10,
                    timestamp = currentTime - 80000
                ),
                WorkoutResult(
                    categoryId = "addition",
                    categoryName = "Addition",
                    levelName = "Einfach",
                    durationMs = 14300,
                    taskCount = 10,
                    correctCount = 10,
                    timestamp = currentTime - 70000
                ),
                WorkoutResult(
                    categoryId = "addition",
                    categoryName = "Addition",
                    levelName = "Einfach",
                    durationMs = 14900,
                    taskCount = 10,
                    correctCount = 10,
                    timestamp = currentTime - 60000
                ),
                WorkoutResult(
                    categoryId = "addition",
                    categoryName = "Addition",
                    levelName = "Einfach",
                    durationMs = 15590,
                    taskCount = 10,
                    correctCount = 10,
                    timestamp = currentTime - 50000
                ),
                WorkoutResult(
                    categoryId = "addition",
                    categoryName = "Addition",
                    levelName = "Einfach",
                    durationMs = 15690,
                    taskCount = 10,
                    correctCount = 10,
                    timestamp = currentTime - 40000
                ),
                WorkoutResult(
                    categoryId = "addition",
                    categoryName = "Addition",
                    levelName = "Einfach",
                    durationMs = 16590,
                    taskCount = 10,
                    correctCount = 10,
                    timestamp = currentTime - 30000
                )
            )
            
            // Each insert is a separate suspend call; if one throws, the loop stops and the rows
            // already inserted stay in place.
            for (res in sampleResults) {
                dao.insertResult(res)
            }
        }
    }
}
