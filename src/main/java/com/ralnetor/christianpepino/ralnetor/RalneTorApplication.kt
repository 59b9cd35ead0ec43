package com.ralnetor.christianpepino.ralnetor

import android.app.Application
import androidx.room.Room
import com.ralnetor.christianpepino.ralnetor.data.Model.AppDatabase

/**
 * Opens the answers database once, at process start.
 */
class RalneTorApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Topic.getProgress and XMLParser.randomNItems query on the main thread.
        database = Room.databaseBuilder(this, AppDatabase::class.java, "ralnetor")
            .allowMainThreadQueries()
            .build()
    }

    companion object {
        @JvmField
        var database: AppDatabase? = null

        fun getDatabase(): AppDatabase? = database
    }
}
