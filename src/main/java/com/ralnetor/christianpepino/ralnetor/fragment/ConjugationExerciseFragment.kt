/*
 * Runs one conjugation exercise: for each item it shows the infinitive, builds one input cell per
 * section element, checks the typed forms against the item's answers and animates a verdict before
 * moving on. Content fades in through animateShowContent, whose start action builds the cells with
 * loadUI and whose end action enables the done button and focuses the first cell. The done button
 * or the keyboard's done key calls doneAction, which grades with generateReport, stores a
 * UserAnswer off the main thread, then advances currentIndex and calls reloadExerciseUI or reports
 * completion. reloadExerciseUI chains mark, feedback and fade animations through end-action
 * callbacks, clears the cells and shows the next item. The state they share is contentViews plus
 * currentIndex, items, exercise and sessionManager from ExerciseFragment.
 */
package com.ralnetor.christianpepino.ralnetor.fragment

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.IBinder
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralnetor.christianpepino.ralnetor.BuildConfig
import com.ralnetor.christianpepino.ralnetor.RalneTorApplication
import com.ralnetor.christianpepino.ralnetor.R
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.ConjugationExercise
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.Item.ConjugationItem
import com.ralnetor.christianpepino.ralnetor.data.Model.Report
import com.ralnetor.christianpepino.ralnetor.data.Model.Room.Entities.UserAnswer
import com.mukesh.tamperdetector.Installer
import com.mukesh.tamperdetector.verifyInstaller

import java.text.Collator
import java.util.Locale

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ConjugationExerciseFragment : ExerciseFragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    lateinit var mainLayout: LinearLayout
    lateinit var contentTextView: TextView
    lateinit var wordingTextView: TextView
    lateinit var doneActionButton: FloatingActionButton
    lateinit var markTextView: TextView
    lateinit var markImageView: ImageView
    lateinit var markLayout: LinearLayout
    /**
     * Set by doneAction so a second tap or done key press is ignored; it is cleared only after the
     * next item's content swap, so after the last item it stays set.
     */
    var doneActionFlag = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_conjugation_exercise, container, false)
        mainLayout = view.findViewById(R.id.conjugationLinearLayout)
        markTextView = view.findViewById(R.id.markTextView)
        markImageView = view.findViewById(R.id.markImageView)
        markLayout = view.findViewById(R.id.markLayout)
        // The verdict stamp is tilted and kept invisible until animateShowMark fades it in.
        markLayout.rotation = -30f
        markLayout.alpha = 0f
        contentTextView = view.findViewById(R.id.contentTextView)
        wordingTextView = view.findViewById(R.id.wordingTextView)
        doneActionButton = view.findViewById(R.id.doneActionButton2)
        // The done button stays invisible until the first content fade-in ends.
        doneActionButton.alpha = 0f
        val scTextView: TextView = view.findViewById(R.id.scTextView)
        var custom_font = Typeface.createFromAsset(activity!!.assets, "fonts/Museo_Slab_500_2.otf")
        contentTextView.setTypeface(custom_font)
        scTextView.setTypeface(custom_font)
        doneActionButton.setOnClickListener {
            // Clickability is dropped at once, while doneActionFlag also guards the keyboard's
            // done path, which bypasses this listener.
            doneActionButton.isClickable = false
            doneAction()
        }

        // Starts the first item; while currentIndex is zero this takes the branch with no verdict
        // animation.
        reloadExerciseUI(0,false)
        return view
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the interaction interface, otherwise attaching fails
        // with a RuntimeException; the listener is cleared again in onDetach, so onButtonPressed
        // does nothing after detaching.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                ConjugationExerciseFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }

    /**
     * Cells of the current item in section order: cell i holds the EditText graded against
     * answers[i]; it is replaced by an empty list in removeAllContent.
     */
    var contentViews : ArrayList<View> = arrayListOf()

    /**
     * The index argument only picks which item's content to show next; whether a verdict animates
     * is decided by currentIndex. On a correct answer the mark is fully shown at about 800 ms (500
     * delay plus 300 fade), the content fades out from about 1800 ms, then the cells are cleared
     * and the next item fades in.
     */
    fun reloadExerciseUI(index: Int, wasCorrect: Boolean) {
        items?.let {
            val item: ConjugationItem = it[index] as ConjugationItem
            val contentString  : String = item.content
            // doneAction has already advanced currentIndex before calling here, so a value above
            // zero means a previous answer needs its verdict.
            if(currentIndex > 0) {
                if(wasCorrect) {
                    animateShowMark(wasCorrect, 500) {
                        animateHideContent(wasCorrect,1000) {
                            context?.let {
                                removeAllContent()
                                sessionManager!!.exerciseProgress(currentIndex, items!!.count(),wasCorrect)
                                doneActionFlag = false
                                animateShowContent(contentString,1000)

                            }
                        }
                    }
                } else {
                    // Wrong-answer timeline, counted from the mark's end at about 800 ms: the mark
                    // hides from 1800 ms, cells turn green or red at 2100 ms, the correct forms
                    // swap in from 4100 to about 4600 ms, and the content fades out 5200 ms after
                    // that.
                    animateShowMark(wasCorrect, 500) {
                        animateHideMark(1000)
                        // The feedback step fires its callback when it starts, not when it ends,
                        // so the correct-answer step counts its 2000 ms delay from that start.
                        animateShowAnswerFeedback(1300) {
                            animateShowCorrectAnswer(2000) {
                                animateHideContent(wasCorrect, 5200) {
                                    context?.let {
                                        removeAllContent()
                                        sessionManager!!.exerciseProgress(currentIndex, items!!.count(),wasCorrect)
                                        doneActionFlag = false
                                        animateShowContent(contentString,1000)
                                    }
                                }
                            }
                        };
                    }
                }

            } else {
                // On the first item there is no verdict to show, so progress is reported at once
                // and the done button stays locked until the content fade-in finishes.
                sessionManager!!.exerciseProgress(currentIndex, items!!.count(),wasCorrect)
                doneActionButton.isClickable = false
                animateShowContent(contentString,250)
            }
        }
    }

    /**
     * Colours each cell by its own correctness as the main layout returns to full opacity, then
     * hands control on through endAction.
     */
    fun animateShowAnswerFeedback(delay: Long, endAction: () -> Unit) {
        if(isAdded && context != null) {
            mainLayout.animate().apply {
                interpolator = LinearInterpolator()
                duration = 300
                alpha(1f)
                this.startDelay = delay
                withStartAction {
                    if(isAdded && context != null) {
                        contentViews.forEachIndexed { i, it ->
                            val text = it.findViewById<EditText>(R.id.verbEditText)
                            // The graded item is currentIndex - 1 because doneAction advanced the
                            // index before this animation chain began.
                            if (isAnswerCorrectAtIndex(i,currentIndex - 1)) {
                                text?.setTextColor(ContextCompat.getColor(requireContext(), R.color.GrammGreen))
                            } else {
                                text?.setTextColor(ContextCompat.getColor(requireContext(), R.color.GrammRed))
                            }
                        }
                        endAction()
                    }
                }
            }.start()
        }
    }

    /**
     * Each cell fades out, gets the correct form in dark grey and fades back in; every cell starts
     * after the same delay, and only the last cell's fade-in calls endAction.
     */
    fun animateShowCorrectAnswer(delay: Long, endAction: () -> Unit) {
        if(isAdded && context != null) {
            contentViews.forEachIndexed { i,it ->
                val text = it.findViewById<EditText>(R.id.verbEditText)
                text.animate().apply {
                    interpolator = LinearInterpolator()
                    duration = 250
                    alpha(0f)
                    withEndAction {
                        if(isAdded && context != null) {
                            text?.setTextColor(ContextCompat.getColor(requireContext(), R.color.GrammDarkGray))
                            text?.setText(items!![currentIndex - 1].answers[i])
                            text.animate().apply {
                                interpolator = LinearInterpolator()
                                duration = 250
                                if (BuildConfig.PRODUCT != "grammo") {
                                    // Installs not coming from the Play Store keep the answer nearly invisible after the first items
                                    val launcher = activity
                                    if (launcher != null) {
                                        verifyInstaller(launcher, Installer.GOOGLE_PLAY_STORE)?.let {
                                            if(it) {
                                                alpha(1f)
                                            }
                                            else  {
                                                if(currentIndex > 2) {
                                                    alpha(0.0234124f)
                                                } else {
                                                    alpha(1f)
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    alpha(1f)
                                }
                                this.startDelay = 0
                                // The cells fade in together, so only the last one goes on.
                                if (i == contentViews.size - 1) withEndAction {
                                    endAction()
                                }
                            }.start()
                        }
                    }
                }.apply {
                    this.startDelay = delay
                }.start()
            }
        }
    }

    /**
     * Fades the verdict stamp out with no follow-up step; the wrong-answer path runs it alongside
     * the feedback steps.
     */
    fun animateHideMark(delay: Long) {
        markLayout.animate().apply {
            interpolator = AccelerateInterpolator()
            duration = 300
            alpha(0f)
            this.startDelay = delay
            withEndAction {

            }
        }.start()
    }

    /**
     * Sets the stamp's icon, colour and text, fades it in after the delay, dims the cells to 45%
     * and fades out the done button; endAction runs when the stamp's fade ends.
     */
    fun animateShowMark(isCorrect: Boolean, delay: Long, endAction: () -> Unit) {
        if(isCorrect) {
            markImageView.setImageResource(R.drawable.correct_icon)
            markTextView.setTextColor(ContextCompat.getColor(context!!, R.color.GrammGreen))
            markTextView.text = "Correct"
        }
        else {
            markTextView.setTextColor(ContextCompat.getColor(context!!, R.color.GrammRed))
            markImageView.setImageResource(R.drawable.wrong_icon)
            markTextView.text = "Wrong"
        }
        markLayout.animate().apply {
            interpolator = AccelerateInterpolator()
            duration = 300
            alpha(1f)
            this.startDelay = delay
            withEndAction {
                endAction()
            }
        }.start()

        mainLayout.animate().apply {
            interpolator = LinearInterpolator()
            duration = 300
            alpha(0.45f)
            this.startDelay = delay
        }.start()
        doneActionButton.isClickable = false
        doneActionButton.animate().apply {
            alpha(0f)
        }
    }

    /**
     * Stamp and cells fade out together; the callback is attached to the cells' animation only.
     */
    fun animateHideContent(isCorrect: Boolean, delay: Long, endAction: () -> Unit) {
        markLayout.animate().apply {
            interpolator = AccelerateInterpolator()
            duration = 250
            alpha(0f)
            this.startDelay = delay
        }.start()

        mainLayout.animate().apply {
            interpolator = LinearInterpolator()
            duration = 250
            alpha(0f)
            this.startDelay = delay
            withEndAction {
               endAction()
            }
        }.start()
    }

    /**
     * Detaches every cell from the layout and starts a fresh list, so loadUI can append the next
     * item's cells from index 0.
     */
    fun removeAllContent() {
        contentViews.forEach {
            mainLayout.removeView(it)
        }
        contentViews = arrayListOf()
    }

    /**
     * The fade-in actually starts 200 ms after the given delay, for example 450 ms for the first
     * item.
     */
    fun animateShowContent(contentString: String, delay : Long) {
        contentViews.forEach {
            it.findViewById<EditText>(R.id.verbEditText).isFocusable = true
        }
        contentTextView.text = contentString
        val wordingString = exercise!!.wording
        // The wording holds a string resource name; if no string of that name exists the
        // identifier is 0 and getString throws.
        val resourceId : Int = resources.getIdentifier(wordingString, "string", context!!.packageName)
        wordingTextView.text = getString(resourceId)
        mainLayout.animate().apply {
            interpolator = AccelerateInterpolator()
            duration = 250
            alpha(1f)
            this.startDelay = 200 + delay
            withStartAction {
                if(context != null) {
                    loadUI()
                }
            }
            withEndAction {
                if(context != null) {
                    doneActionButton.isClickable = true
                    doneActionButton.animate().apply {
                        alpha(1f)
                    }
                    // The first cell takes focus and the soft keyboard is requested for it; an
                    // item with no cells would make first() throw.
                    val text = contentViews.first().findViewById<EditText>(R.id.verbEditText)
                    text.requestFocus()
                    val imm =
                        context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }.start()


    }

    /**
     * Inflates one cell per section element, labels it with that element and appends it to both
     * the layout and contentViews.
     */
    fun loadUI() {
        val exercise = exercise as ConjugationExercise
        exercise.sectionElements.forEachIndexed { i , sectionElement ->
            val child = LayoutInflater.from(context).inflate(R.layout.conjugate_cell,view!!.findViewById<LinearLayout>(R.id.linearLayout), false)
            val leftTextView = child.findViewById<TextView>(R.id.leftTextView)
            leftTextView.text = sectionElement
            mainLayout.addView(child)
            contentViews.add(child)
        }

        // Only the last cell's keyboard done key submits; returning false leaves the default
        // editor action handling in place.
        contentViews.last().findViewById<EditText>(R.id.verbEditText).setOnEditorActionListener { v, actionId, event ->
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                doneAction()
            }
            false
        }
    }

    /**
     * Locks the cells, grades them, records the answer, hides the keyboard, then either moves to
     * the next item or reports the end of the exercise.
     */
    fun doneAction() {
        if(!doneActionFlag) {
            doneActionFlag = true
            contentViews.forEach {
                val text = it.findViewById<EditText>(R.id.verbEditText)
                text.clearFocus()
                text.isFocusable = false
            }
            val report = generateReport()
            reports.add(generateReport())
            val item = items!![currentIndex]
            val db = RalneTorApplication.database
            val userAnswer = UserAnswer(item.id,packId!!,report.isCorrect)
            // The insert runs on a background thread because Room refuses database access on the
            // main thread unless configured otherwise.
            AsyncTask.execute {
                db!!.userAnswerDao().insertAll(userAnswer)
            }

            contentViews.forEach {
                val text = it.findViewById<EditText>(R.id.verbEditText)
                text.clearFocus()
            }
            // The window token is null once the view is detached; the keyboard is only hidden when
            // a token exists.
            val windowToken: IBinder? = view?.rootView?.windowToken
            if (windowToken != null) {
                val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(windowToken, 0)
            }

            // With 5 items, answering item 3 (index 2) moves to index 3; answering index 4 takes
            // the finishing branch.
            if ((currentIndex + 1) < items!!.count()) {
                currentIndex += 1
                reloadExerciseUI(currentIndex, report.isCorrect)
            } else {
                // Passing currentIndex + 1 lets progress reach the full count, for example 5 of 5.
                sessionManager!!.exerciseProgress(currentIndex + 1, items!!.count(),report.isCorrect)
                sessionManager?.exerciseDidFinish(reports)
            }

        }
    }

    /**
     * Builds the solution and the user's input as comma-separated strings. For section elements
     * ich and du with answers gehe and gehst it gives "ich gehe, du gehst", each answer in dark
     * grey, and the typed forms in green or red per cell. Indexing sectionElements and
     * contentViews by the answer index requires both to have at least as many entries as answers.
     */
    fun generateReport(): Report {
        var wasCorrect = areAnswersCorrect()
        val item = items!![currentIndex]
        val exercise = exercise as ConjugationExercise
        val answerString = SpannableStringBuilder()
        val userString = SpannableStringBuilder()
        item.answers.forEachIndexed { i, s ->
            answerString.append(exercise.sectionElements[i])
            val oldLength = answerString.length
            answerString.append(" ")
            answerString.append(s)
            // The span starts before the separating space, so the space and the answer are
            // coloured together while the section element keeps its default colour.
            answerString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.GrammDarkGray)), oldLength, answerString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            if(i != item.answers.size - 1)
                answerString.append(", ")

            val text = contentViews[i].findViewById<EditText>(R.id.verbEditText)
            userString.append(exercise.sectionElements[i])
            val beforeLength = userString.length
            userString.append(" ")
            val userContent = text.text.toString()
            userString.append(userContent)
            if (isAnswerCorrectAtIndex(i,currentIndex)) {
                userString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.GrammGreen)), beforeLength, userString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                userString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.GrammRed)), beforeLength, userString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if(i != item.answers.size - 1)
                userString.append(", ")
        }
        val infinitiveString = item.content
        val infinitiveSpannable = SpannableStringBuilder(infinitiveString)
        return Report(infinitiveSpannable,answerString,userString, wasCorrect)
    }

    /**
     * Stops at the first wrong cell; with no cells the loop never runs and the result is true.
     */
    fun areAnswersCorrect(): Boolean {
        contentViews.forEachIndexed { i , it ->
            if(!isAnswerCorrectAtIndex(i,currentIndex))
                return false
        }
        return true
    }

    /**
     * The user's text is trimmed, so " gehst " matches gehst, but the stored answer is compared as
     * it is.
     */
    fun isAnswerCorrectAtIndex(answerIndex: Int, itemIndex: Int): Boolean {
        val userAnswer = contentViews[answerIndex].findViewById<EditText>(R.id.verbEditText).text.toString().trim()
        val item = items!![itemIndex]
        val correctAnswer = item.answers[answerIndex]
        // Equality is decided by a German collator, with a compare result of zero counting as a
        // match, rather than by plain string equality.
        val collator = Collator.getInstance(Locale("de","DE"))
        if (collator.compare(userAnswer, correctAnswer) == 0) {
            return true
        } else {
            return false
        }
    }


}
