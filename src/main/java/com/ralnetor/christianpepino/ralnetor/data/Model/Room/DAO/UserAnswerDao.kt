/*
 * Reads and writes UserAnswer rows through Room, which generates the implementation; reads filter
 * by pack and optionally by correctness, returning rows, distinct item ids or a distinct-item
 * count.
 */
package com.ralnetor.christianpepino.ralnetor.data.Model.Room.DAO

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.ralnetor.christianpepino.ralnetor.data.Model.Room.Entities.UserAnswer

@Dao
interface UserAnswerDao{
    @Query("SELECT * FROM UserAnswer")
    fun getAll(): List<UserAnswer>

    /**
     * Each item id appears once, however many matching answers it has.
     */
    @Query("SELECT DISTINCT itemId FROM UserAnswer WHERE packId IN (:packId) AND isCorrect = :isCorrect")
    fun getAllDistinctWithPackId(packId: String, isCorrect: Boolean): List<String>

    @Query("SELECT * FROM UserAnswer WHERE packId IN (:packId)")
    fun getAllWithPackId(packId: String): List<UserAnswer>

    @Query("SELECT * FROM UserAnswer WHERE packId IN (:packId) AND isCorrect = :isCorrect")
    fun getAllWithPackId(packId: String, isCorrect : Boolean): List<UserAnswer>

    @Insert
    fun insertAll(vararg userAnswers: UserAnswer)

    /**
     * Three correct rows for one item count as 1.
     */
    @Query("SELECT COUNT(DISTINCT itemId) FROM UserAnswer WHERE packId IN (:packId) and isCorrect = 1")
    fun getUniqueCorrectAnswerCountForPack(packId: String): Int


}
