/*
 * Room queries over workout_results for one category: the five fastest, the five newest, and all
 * results in time order. Each query is a Flow that emits again when the table changes, and there
 * is also a suspending insert.
 */
package com.example.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.example.data.model.WorkoutResult
import kotlinx.coroutines.flow.Flow

@Dao
interface WorkoutResultDao {
    // Fastest first
    @Query("SELECT * FROM workout_results WHERE categoryId = :categoryKey ORDER BY durationMs ASC LIMIT 5")
    fun getTopHighscores(categoryKey: String): Flow<List<WorkoutResult>>

    // Newest first
    @Query("SELECT * FROM workout_results WHERE categoryId = :categoryKey ORDER BY timestamp DESC LIMIT 5")
    fun getRecentResults(categoryKey: String): Flow<List<WorkoutResult>>

    // Oldest to newest, as the trend chart draws them left to right
    @Query("SELECT * FROM workout_results WHERE categoryId = :categoryKey ORDER BY timestamp ASC")
    fun getTrendResults(categoryKey: String): Flow<List<WorkoutResult>>

    /**
     * This is a suspend function, so it must be called from a coroutine.
     */
    @Insert
    suspend fun insertResult(result: WorkoutResult)
}
