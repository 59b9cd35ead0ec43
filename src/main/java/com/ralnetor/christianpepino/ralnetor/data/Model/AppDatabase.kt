/*
 * Declares the Room database with one entity, UserAnswer, at schema version 1 and no schema
 * export; userAnswerDao serves the queries Topic.getProgress runs.
 */
package com.ralnetor.christianpepino.ralnetor.data.Model

import androidx.room.Database
import androidx.room.RoomDatabase

import com.ralnetor.christianpepino.ralnetor.data.Model.Room.DAO.UserAnswerDao
import com.ralnetor.christianpepino.ralnetor.data.Model.Room.Entities.UserAnswer

@Database(entities = [UserAnswer::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userAnswerDao(): UserAnswerDao

}
