package com.ralnetor.christianpepino.ralnetor

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralnetor.christianpepino.ralnetor.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun texts(view: View, id: Int): List<String> =
        if (view.id == id) listOf((view as TextView).text.toString())
        else if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it), id) }
        else emptyList()

    @Test
    fun mainScreenShowsTheGroupsAndTopicsOfTheContent() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val groups = activity.findViewById<RecyclerView>(R.id.recyclerView)

        assertEquals(2, groups.adapter!!.itemCount)
        assertEquals(listOf("Basics", "Verbs"), texts(groups, R.id.groupNameTextView))
        assertEquals(listOf("Articles", "Ser and Estar", "Present Tense", "Word Order"), texts(groups, R.id.questionTextView))
        assertEquals("Gender of nouns and their articles", texts(groups, R.id.subtitle_textView).first())
    }
}
