/*
 * Declares the Room database over the workout results table and hands out one lazily built
 * instance shared by all callers.
 */
package com.example.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.example.data.model.WorkoutResult

@Database(entities = [WorkoutResult::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun workoutResultDao(): WorkoutResultDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        // One instance per process
        fun getDatabase(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                // The null check is repeated under the lock, so a thread that waited does not
                // build a second database. The application context is passed so the builder does
                // not hold the caller's context.
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "math_workout.db")
                    .build().also { INSTANCE = it }
            }
    }
}
