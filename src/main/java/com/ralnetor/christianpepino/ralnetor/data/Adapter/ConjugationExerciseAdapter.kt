/*
 * Feeds a list view for one conjugation item. The first row is a header with the exercise wording
 * and the item content, the second is a section title, and one row follows per answer, labelled
 * from the exercise's section elements. Each row is built on its first request and cached by
 * position in rowViews, so later getView calls return that same view and ignore convertView.
 */
package com.ralnetor.christianpepino.ralnetor.data.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.ralnetor.christianpepino.ralnetor.R
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.ConjugationExercise
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.Item.ConjugationItem

class ConjugationExerciseAdapter(private val context: Context, private val item: ConjugationItem, private val exercise: ConjugationExercise): BaseAdapter() {


    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private val dataSource = ArrayList<String>()


    /**
     * Holds one slot per position, null until getView first builds that row.
     */
    private val rowViews = ArrayList<View?>()

    init {
        // Pre-fills the cache with nulls so getView can index any position without growing the
        // list.
        for (i in 0..item.answers.size + 2) {
            rowViews.add(null)
        }
    }

    override fun getCount(): Int {
        // Two fixed rows come before the answers. With 6 answers the list has 8 rows, and
        // positions 2 to 7 are answer rows.
        return item.answers.size + 2
    }

    override fun getItem(position: Int): Any {
        return item.answers[position-2]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var rowView = View(context)

        if(rowViews[position] == null) {

            if (position == 0) { //titulo

                rowView = inflater.inflate(R.layout.conjugate_header_cell, parent, false)

                val wordingTextView = rowView.findViewById(R.id.wordingTextView) as TextView

                val conjugateContent = rowView.findViewById(R.id.conjugateContent) as TextView

                val resources = context.resources
                // exercise.wording holds a string resource name, which is resolved at runtime to
                // its id in this package.
                val resourceId = resources.getIdentifier(exercise.wording, "string", context.packageName)
                wordingTextView.text = context.getString(resourceId)

                conjugateContent.text = item.content

            }

            if (position == 1) { //conjugate_section_cell

                rowView = inflater.inflate(R.layout.conjugate_section_cell, parent, false)
                val sectionTitle = rowView.findViewById(R.id.sectionTextView) as TextView

                sectionTitle.text = exercise.sectionTitle

            }

            if (position > 1) { //conjugate_cell

                rowView = inflater.inflate(R.layout.conjugate_cell, parent, false)
                val leftTextView = rowView.findViewById(R.id.leftTextView) as TextView

                // The index is offset by the two leading rows, so position 2 reads
                // sectionElements[0]. sectionElements must have at least as many entries as
                // item.answers.
                leftTextView.text = exercise.sectionElements[position-2]

            }

            rowViews[position] = rowView

        } else {
            rowView = rowViews[position]!!
        }

        return rowView
    }

}
