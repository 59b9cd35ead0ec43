package com.ralnetor.christianpepino.ralnetor.data.Model

import androidx.room.RoomDatabase

import com.ralnetor.christianpepino.ralnetor.data.Model.Room.DAO.UserAnswerDao

/**
 * Topic.getProgress reads per-pack answer counts through this DAO.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun userAnswerDao(): UserAnswerDao

}
