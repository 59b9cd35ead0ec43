/*
 * Builds the results list shown after an exercise session from a list of Report entries. Position
 * 0 is a score header: it counts correct reports, draws a ring through the nested Canvass view and
 * picks a message from motivationalTextForScore. The last position is a button that restarts the
 * session through sessionManager. The positions in between show one report each, and every row is
 * inflated anew on each call.
 */
package com.ralnetor.christianpepino.ralnetor.data.Adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ralnetor.christianpepino.ralnetor.R
import com.ralnetor.christianpepino.ralnetor.data.Model.Report
import com.ralnetor.christianpepino.ralnetor.fragment.ExerciseFragment

class ResultAdapter (private val context: Context, private val dataSource: ArrayList<Report>) : BaseAdapter() {

    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * The adapter never assigns this itself. The creator must set it before the more-exercises
     * button is tapped, because the click forces it non-null.
     */
    var sessionManager: ExerciseFragment.ExerciseManager? = null

    override fun getCount(): Int {
        // Counts the reports plus the header and the trailing button. With 5 reports there are 7
        // rows, and the button sits at position 6.
        return dataSource.size + 2
    }

    override fun getItem(position: Int): Any {
        return dataSource[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var rowView: View

        if(position == 0) {

            rowView = inflater.inflate(R.layout.result_score_cell, parent, false)

            // Get title element
            val correctItemsTextView = rowView.findViewById(R.id.correctItemsTextView) as TextView
            val totalItemsTextView = rowView.findViewById(R.id.totalItemsTextView) as TextView
            val circleLayout = rowView.findViewById(R.id.circleLayout) as LinearLayout
            val messageTextView = rowView.findViewById(R.id.correctionsTextView) as TextView
            val yourScoreTextView = rowView.findViewById(R.id.yourScoreTextView) as TextView
            val scoreMessageTextView = rowView.findViewById(R.id.scoreMessageTextView) as TextView


            val tf = Typeface.createFromAsset(context.assets, "fonts/Museo_Slab_500_2.otf")
            messageTextView.typeface = tf
            yourScoreTextView.typeface = tf

            var numberOfCorrect = 0

            for (aReport in dataSource) {
                if(aReport.isCorrect) numberOfCorrect++
            }

            // A fraction from 0 to 1, so 3 of 4 correct gives 0.75. With no reports this is 0/0,
            // which gives NaN.
            val scorePercentage = numberOfCorrect.toFloat()/dataSource.size.toFloat()

            // A new ring view goes into the freshly inflated header each time this row is built.
            circleLayout.addView(Canvass(context, scorePercentage))

            totalItemsTextView.text = "/" + dataSource.size
            correctItemsTextView.text = numberOfCorrect.toString()

            scoreMessageTextView.text = motivationalTextForScore(scorePercentage)


        } else if (position == dataSource.size + 1) {
            rowView = inflater.inflate(R.layout.result_more_cell, parent, false)

            // Get title element
            val  button = rowView.findViewById(R.id.moreExercisesButton) as Button
            val tf = Typeface.createFromAsset(context.assets, "fonts/Museo_Slab_500_2.otf")
            button.typeface = tf


            button.setOnClickListener{
                sessionManager!!.restart()
            }


        } else {
            rowView = inflater.inflate(R.layout.report_cell, parent, false)

            // Shifted by one for the header row, so position 1 shows dataSource[0].
            val report = getItem(position - 1) as Report

            // Get title element
            val exerciseTitleTextView = rowView.findViewById(R.id.itemTextView) as TextView
            val correctAnswerTextView = rowView.findViewById(R.id.correctAnswerTextView) as TextView
            val answerTextView = rowView.findViewById(R.id.answerTextView) as TextView
            val marksImageView = rowView.findViewById(R.id.smallMarkImageView) as ImageView
            val verticalLayout = rowView.findViewById(R.id.reportVerticalLayout) as LinearLayout


            // A report without a question removes the title view from the layout instead of
            // leaving it blank.
            if (report.question != null) {
                exerciseTitleTextView.text = report.question
            } else {
                verticalLayout.removeView(exerciseTitleTextView)
            }

            correctAnswerTextView.text = report.correctAnswer
            answerTextView.text = report.userInput

            //Set mark
            if (report.isCorrect) {
                marksImageView.setImageResource(R.drawable.correct_icon_small)
            } else {
                marksImageView.setImageResource(R.drawable.wrong_icon_small)
            }
        }


        return rowView
    }

    /**
     * Draws the score ring: a full grey circle as the track, then a gradient arc whose sweep is
     * progress times 360 degrees.
     */
    class Canvass(context: Context, val progress: Float) : View(context) {

        var score: Float? = null
        var p = Paint()

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)

            super.onDraw(canvas)

            val x = getWidth().toFloat()
            val y = getHeight().toFloat()
            // Converts 8 dp to pixels, so at density 2 the stroke is 16 px.
            val strokeWidth = 8 * getContext().getResources().getDisplayMetrics().density
            // Keeps the stroke inside the view's height: a 200 px tall view with a 16 px stroke
            // gets radius 92.
            val radius = (y / 2) - (strokeWidth / 2)
            val circlePath = Path()
            circlePath.addCircle(x, y, radius, Path.Direction.CW)

            val paint = Paint()
            paint.setColor(Color.parseColor("#d6d6d6"))
            paint.setStrokeWidth(10f)
            paint.setStyle(Paint.Style.FILL)

            val oval = RectF()
            paint.setStyle(Paint.Style.STROKE)
            paint.setStrokeWidth(strokeWidth)
            paint.isAntiAlias = true

            // The arc bounds are a square of side 2 * radius, centred in the view.
            oval.set(x/2 - radius, y/2 - radius, x/2 + radius, y/2 + radius)
            canvas.drawArc(oval, 90f, 360f, false, paint)


            val colorStart = ContextCompat.getColor(getContext(), R.color.GrammGradientFirstColor)
            val colorEnd = ContextCompat.getColor(getContext(), R.color.GrammGradientSecondColor)


            // Creates a vertical gradient that runs from the top to the bottom of the view,
            // between the two app gradient colours.
            val gradient = LinearGradient(0f,
                    0f, 0f, y, colorStart, colorEnd, Shader.TileMode.MIRROR)

            paint.setShader(gradient)

            // Canvas angles run clockwise from the right, so 89 degrees starts at about the bottom
            // of the circle. Progress 0.75 sweeps 270 degrees.
            canvas.drawArc(oval, 89f, 360 * progress, false, paint)

        }

        protected fun drawOnCanvas(canvas: Canvas) {

        }
    }

    /**
     * Maps the score to one of four messages: up to 0.4 gives the study message, above 0.4 to 0.6
     * decent, above 0.6 to 0.9 well done, and above 0.9 perfect. A NaN score, as from an empty
     * report list, fails every comparison and returns an empty string.
     */
    fun motivationalTextForScore(scorePercentage: Float):String {
        if(scorePercentage <= 0.4f) {
            return context.getString(R.string.You_need_to_study_some_more)
        } else if (scorePercentage > 0.4f && scorePercentage <= 0.6f) {
            return context.getString(R.string.That_was_Decent)
        } else if (scorePercentage > 0.6f && scorePercentage <= 0.9f) {
            return context.getString(R.string.Well_Done)
        } else if (scorePercentage > 0.9f){
            return context.getString(R.string.Perfect)
        }
        return ""

    }
}
