/*
 * A fill-in-the-gaps exercise screen. Each item's underscores become runs of 'Đ' placeholder
 * characters in a TextView, and loadUI lays an EditText, a white backing view and a black
 * underline over each run, placed from the TextView's text layout. On submission, doneAction
 * scores the typed answers against the item's answers with a German collator, keeps a Report,
 * inserts a UserAnswer row off the main thread and advances currentIndex. reloadExerciseUI then
 * plays a chain of mark, feedback and hide animations before showing the next item. The gap lists
 * are rebuilt per item, and doneActionFlag blocks a second submission until the new gaps have
 * faded in.
 */
package com.ralnetor.christianpepino.ralnetor.fragment

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralnetor.christianpepino.ralnetor.BuildConfig
import com.ralnetor.christianpepino.ralnetor.RalneTorApplication
import com.ralnetor.christianpepino.ralnetor.R
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.ExerciseMixer
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.Item.GapsItem
import com.ralnetor.christianpepino.ralnetor.data.Model.Report
import com.ralnetor.christianpepino.ralnetor.data.Model.Room.Entities.UserAnswer
import com.ralnetor.christianpepino.ralnetor.data.Parsing.XMLParser
import com.mukesh.tamperdetector.Installer
import com.mukesh.tamperdetector.verifyInstaller
import java.text.Collator
import java.util.Locale

/**
 * Reads items, currentIndex, packId, exercise, reports and sessionManager from ExerciseFragment;
 * items is loaded lazily on the first reloadExerciseUI call.
 */
class GapsExerciseFragment : ExerciseFragment() {

    lateinit var contentTextView: TextView
    lateinit var wordingTextView: TextView
    lateinit var guidanceTextView: TextView
    lateinit var gapsFrameLayout: FrameLayout
    lateinit var markLayout: LinearLayout
    lateinit var markTextView: TextView
    lateinit var markImageView: ImageView
    lateinit var doneActionButton: FloatingActionButton

    /**
     * One EditText per gap in content order, so index i lines up with the current item's
     * answers[i].
     */
    var editTexts = ArrayList<EditText>()
    /**
     * White views added under each EditText with the same layout params.
     */
    var gapBackgrounds = ArrayList<View>()
    /**
     * Thin black underline views drawn near the bottom of each gap.
     */
    var gapViews = ArrayList<View>()

    var contentTextViewListenerSet = false
    lateinit var langString: String
    /**
     * Set on the first submission of an item and cleared only when the next item's gaps finish
     * fading in, so the button and the keyboard's Done action cannot submit the same item twice.
     */
    var doneActionFlag = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_gaps_exercise, container, false)
        langString = context!!.getString(R.string.lang)

        contentTextView = view.findViewById(R.id.content_text_view)
        wordingTextView = view.findViewById(R.id.wordingTextView)
        gapsFrameLayout = view.findViewById(R.id.gapsFrameLayout)
        markLayout = view.findViewById(R.id.markLayout)
        markTextView = view.findViewById(R.id.markTextView)
        markImageView = view.findViewById(R.id.markImageView)
        guidanceTextView = view.findViewById(R.id.guidanceTextView)

        doneActionButton = view.findViewById(R.id.doneActionButton)

        // The mark starts tilted and transparent; animateShowMark fades it in and animateHideMark
        // or animateHideContent fade it out again.
        markLayout.rotation = -30f
        markLayout.alpha = 0f
        doneActionButton.alpha = 0f
        val typeface: Typeface = Typeface.createFromAsset(activity!!.assets, "fonts/Museo_Slab_500_2.otf");

        contentTextView.typeface = typeface
        // Gaps and guidance start hidden and are faded in by animateContentToVisible.
        gapsFrameLayout.alpha = 0f
        guidanceTextView.alpha = 0f


        doneActionButton.setOnClickListener {
            // Clickability is turned off before doneAction so taps during the transition are
            // ignored; animateContentToVisible turns it back on.
            doneActionButton.isClickable = false
            doneAction()
        }
        //hide elements
        doneActionButton.alpha = 0f


        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When currentIndex is 0, wasCorrect only reaches exerciseProgress and no mark is shown.
        reloadExerciseUI(currentIndex, false)
    }

    /**
     * Needs contentTextView.layout, so it runs only once the text has been laid out (from the
     * start action of the fade-in). currentUnderscoreIndex holds the first placeholder of a run
     * and lastUnderscoreIndex the offset just past it. For "Ich ĐĐĐĐĐ gern" the run starts at 4
     * and the space at 9 closes it, so the gap spans offsets 4 to 9. Placeholders are one
     * character longer than the answer, giving the EditText some spare width.
     */
    fun loadUI() {

        val contentText = contentTextView.text
        var currentUnderscoreIndex: Int? = null
        var lastUnderscoreIndex: Int? = null
        // charBeforeUnderscore is the last character seen while no run is open;
        // charAfterUnderscore is the character that closed the latest run. Both decide the gravity
        // of the gap's EditText.
        var charBeforeUnderscore: Char? = null
        var charAfterUnderscore: Char? = null
        // each run of 'Đ' placeholders becomes an edit text laid over the text
        contentText.forEachIndexed { i, char ->
            val currentCharIndex = i + 1
            if (char == 'Đ') {
                if (currentUnderscoreIndex == null) {
                    currentUnderscoreIndex = i
                }
                // A run that reaches the last character is never closed by another character, so
                // its end is taken as one past the final index; with length 10 and a run ending at
                // index 9 this gives 10.
                if (i == contentTextView.length() - 1) {
                    lastUnderscoreIndex = currentCharIndex
                }
            } else if (currentUnderscoreIndex != null) {
                charAfterUnderscore = char
                lastUnderscoreIndex = i
            } else {
                charBeforeUnderscore = char
            }

            // The gap is built on the character that closes the run, or on the final placeholder;
            // if layout is still null no gap is created for that run.
            if (currentUnderscoreIndex != null && lastUnderscoreIndex != null && contentTextView.layout != null) {

                val xStart = contentTextView.layout.getPrimaryHorizontal(currentUnderscoreIndex!!)
                val xEnd = contentTextView.layout.getPrimaryHorizontal(lastUnderscoreIndex!!)
                // Vertical metrics come from the line holding offset i, so the gap is placed on
                // the line where the run ends.
                val currentLineIndex = contentTextView.getLayout().getLineForOffset(i)
                val baseline: Int = contentTextView.getLayout().getLineBaseline(currentLineIndex)
                val ascent: Int = contentTextView.getLayout().getLineAscent(currentLineIndex)
                val descent: Int = contentTextView.getLayout().getLineDescent(currentLineIndex)
                val d = context!!.resources.displayMetrics.density

                val currentLayoutParams = FrameLayout.LayoutParams(
                        ViewGroup.MarginLayoutParams(baseline, xStart.toInt())
                ).apply {
                    // This reduces to xEnd - xStart: with offsets 4 and 9, xStart 100 and xEnd
                    // 190, width is 5 * (90 / 5) = 90 px.
                    width = ((lastUnderscoreIndex!! - currentUnderscoreIndex!!) * ((xEnd - xStart) / (lastUnderscoreIndex!! - currentUnderscoreIndex!!))).toInt()
                    height = descent - ascent
                    leftMargin =  (9 * d).toInt() + xStart.toInt()
                    // Baseline plus the negative ascent gives the line's top inside the TextView;
                    // adding contentTextView.top moves it into the TextView parent's coordinates,
                    // which the frame's margins use.
                    topMargin = baseline + ascent + contentTextView.top
                }

                val editText: EditText = EditText(context).apply {
                    textSize = 23.5f
                    setSingleLine(true)
                    // Offset 0 is the start of the text, so that gap capitalizes words; every
                    // other gap turns off suggestions instead.
                    if (currentUnderscoreIndex!! == 0) {
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                    } else {
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    }

                    // A generated id is needed so nextFocusDownId can chain the gaps below.
                    id = ViewCompat.generateViewId()

                    gravity = Gravity.CENTER

                    // A gap after a letter and before a non-letter is left-aligned, so the typed
                    // text joins the letters before it; the reverse case is right-aligned;
                    // otherwise the text stays centered.
                    if (charBeforeUnderscore != null && charBeforeUnderscore!!.isLetter() && charAfterUnderscore != null && !charAfterUnderscore!!.isLetter()) {
                        gravity = Gravity.LEFT
                    }
                    if (charBeforeUnderscore != null && !charBeforeUnderscore!!.isLetter() && charAfterUnderscore != null && charAfterUnderscore!!.isLetter()) {
                        gravity = Gravity.RIGHT
                    }
                    setBackgroundColor(ContextCompat.getColor(context, R.color.pureWhite))

                    layoutParams = currentLayoutParams
                    setPadding((1 * d).toInt(),0, 0, 0)
                }

                // The backing view shares the EditText's layout params, so it covers the same
                // rectangle of placeholder text.
                val underView: View = View(context).apply {
                    setBackgroundColor(Color.parseColor("#FFFFFF"))
                    layoutParams = editText.layoutParams
                }

                gapsFrameLayout.addView(underView)
                gapsFrameLayout.addView(editText)
                // Keeps the EditText above its backing view.
                gapsFrameLayout.bringChildToFront(editText)
                editTexts.add(editText)
                gapBackgrounds.add(underView)

                // The underline is 2 dp tall, spans the gap's width and sits 6 dp above the bottom
                // of the gap.
                val gapView: View = View(context).apply {
                    setBackgroundColor(ContextCompat.getColor(context, R.color.pureBlack))
                    layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.MarginLayoutParams(baseline + (10 * d).toInt(), xStart.toInt())
                    ).apply {
                        width = currentLayoutParams.width
                        height = (d * 2.0).toInt()
                        topMargin = currentLayoutParams.topMargin+currentLayoutParams.height - (6 * d).toInt()
                        leftMargin = currentLayoutParams.leftMargin
                    }
                }

                gapsFrameLayout.addView(gapView)
                gapViews.add(gapView)
                // Keeps the mark above all gap views added so far, so it is never hidden behind
                // them.
                gapsFrameLayout.bringChildToFront(markLayout)

                // Clearing both indices lets the scan start the next run.
                currentUnderscoreIndex = null
                lastUnderscoreIndex = null
            }
        }

        // Each gap passes focus to the next by id; only the last one reacts to the keyboard's Done
        // action, and returning false lets the IME's default handling go on.
        editTexts.forEachIndexed { i, editText ->
            if(i < editTexts.size - 1) {
                editText.nextFocusDownId = editTexts[i + 1].id
            } else {
              editText.setOnEditorActionListener { v, i, event ->
                  if (i == EditorInfo.IME_ACTION_DONE) {
                      doneAction()
                      false
                  }
                  false
              }
            }

        }
    }

    /**
     * Scores the current item, records it and either moves to the next item or, after the last
     * one, shows the mark and hands all reports to sessionManager.
     */
    fun doneAction() {
        if (!doneActionFlag) {

            doneActionFlag = true

            // Gaps lose focus and focusability so they cannot be edited while feedback animates.
            editTexts.forEachIndexed{i, et ->
                et.clearFocus()
                et.isFocusable = false
            }
            // Must run before currentIndex++ because generateReport and isAnswerCorrect read
            // items[currentIndex].
            val report = generateReport()
            reports.add(generateReport())

            val currentItem = items!![currentIndex]
            val db = RalneTorApplication.database
            // packId must be non-null here or the !! throws.
            val userAnswer = UserAnswer(currentItem.id, packId!!, report.isCorrect)

            // The Room insert runs on a background thread because Room rejects main-thread queries
            // by default.
            AsyncTask.execute {
                db!!.userAnswerDao().insertAll(userAnswer)
            }

            // Hides the keyboard through the root view's window token; it is skipped when the
            // fragment has no view.
            val windowToken = view?.rootView?.windowToken
            if (windowToken != null) {
                val imm =
                        requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(windowToken, 0)
            }

            // From here on, feedback code refers to the answered item as currentIndex - 1.
            currentIndex++

            if (currentIndex < items!!.size) {

                reloadExerciseUI(currentIndex, report.isCorrect)

            } else {

                // Reached after the last item: with 5 items, answering the fifth makes
                // currentIndex 5, which equals size. The reports go to sessionManager 2 s after
                // the mark finishes fading in.
                sessionManager!!.exerciseProgress(currentIndex, items!!.size, report.isCorrect)
                doneActionButton.isClickable = false
                animateShowMark(report.isCorrect, 1000) {
                    Handler().postDelayed({
                        sessionManager?.exerciseDidFinish(reports)
                    }, 2000)
                }
            }
        }
    }

    /**
     * Builds the report from two texts: the content with the correct answers filled in, and the
     * content with the typed answers in green or red. Each offset is found after the earlier
     * replacements, so it points into the final string. For "Ich _ gern _." with answers "spiele"
     * and "Fußball", the offsets are 4 and 16.
     */
    fun generateReport(): Report {

        val isCorrect = areAnswersCorrect()
        val currentItem = items!![currentIndex]
        // The literal two-character sequence backslash-n in the content becomes a real line
        // separator, and this happens before offsets are taken so they match the displayed text.
        var correctAnswerString =
                currentItem.content.replace(
                        "\\n",
                        System.getProperty("line.separator").toString(),
                        true
                )
        var correctAnswersLocations = ArrayList<Int>()
        currentItem.answers.forEachIndexed { i, ans ->
            correctAnswersLocations.add(correctAnswerString.indexOf("_"))
            correctAnswerString = correctAnswerString.replaceFirst("_", ans)
        }
        val reportCorrectString = SpannableString(correctAnswerString)
        // Sets the whole correct-answer text to 20 dp, since dip = true.
        val correctAnswerSizeSpan = AbsoluteSizeSpan(20, true)
        reportCorrectString.setSpan(
                correctAnswerSizeSpan,
                0,
                correctAnswerString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        var answerString =
                currentItem.content.replace(
                        "\\n",
                        System.getProperty("line.separator").toString(),
                        true
                )

        val answersLocations = ArrayList<Int>()
        val areAnswersCorrect = ArrayList<Boolean>()
        // With no gaps laid out, both texts are a single space. Otherwise editTexts must hold at
        // least as many entries as there are answers, or editTexts[i] throws.
        if (editTexts.size > 0) {
            currentItem.answers.forEachIndexed { i, answer ->
                val userAnswer = editTexts[i].text.toString()
                areAnswersCorrect.add(isAnswerCorrect(i, currentIndex))
                answersLocations.add(answerString.indexOf("_"))
                answerString = answerString.replaceFirst("_", userAnswer)
            }

            val reportString = SpannableString(answerString)
            currentItem.answers.forEachIndexed { i, ans ->
                val userAnswerSpan = if (isAnswerCorrect(i, currentIndex)) {
                    ForegroundColorSpan(
                            ContextCompat.getColor(
                                    context!!,
                                    R.color.GrammGreen
                            )
                    )
                } else {
                    ForegroundColorSpan(
                            ContextCompat.getColor(
                                    context!!,
                                    R.color.GrammRed
                            )
                    )
                }

                // The color covers the typed text's length from its recorded offset.
                reportString.setSpan(
                        userAnswerSpan,
                        answersLocations[i],
                        answersLocations[i] + editTexts[i].text.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                var correctAnswerSpan = ForegroundColorSpan(
                        ContextCompat.getColor(context!!, R.color.GrammDarkGray)
                )
                // Correct answers are dark gray inside the 20 dp text.
                reportCorrectString.setSpan(
                        correctAnswerSpan,
                        correctAnswersLocations[i],
                        correctAnswersLocations[i] + ans.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }

            val finalCorrectString = SpannableStringBuilder(reportCorrectString)
            val finalAnswerString = SpannableStringBuilder(reportString)

            return Report(null, finalCorrectString, finalAnswerString, isCorrect)
        } else {
            val finalCorrectString = SpannableStringBuilder(" ")
            val finalAnswerString = SpannableStringBuilder(" ")

            return Report(null, finalCorrectString, finalAnswerString, isCorrect)
        }
    }

    /**
     * Returns false at the first wrong gap; with no gaps the range 0..-1 is empty and the result
     * is true.
     */
    fun areAnswersCorrect(): Boolean {
        (0..(editTexts.size - 1)).forEach {
            if (!isAnswerCorrect(it, currentIndex)) {
                return false
            }
        }
        return true
    }

    /**
     * itemIndex may differ from currentIndex: the feedback animation passes currentIndex - 1. Once
     * currentIndex has passed the last item, the method returns true without comparing. Typed text
     * is trimmed and compared by German collation at the collator's default strength, so
     * differences in case still count as wrong.
     */
    fun isAnswerCorrect(atIndex: Int, itemIndex: Int): Boolean {
        if (currentIndex >= items!!.size) {
            return true
        } else {
            val answer = editTexts[atIndex]
                    .text
                    .toString()
                    .trim()
            val correctAnswer = items!![itemIndex].answers[atIndex]
            val collator = Collator.getInstance(Locale("de", "DE"))
            val compareResult = collator.compare(answer, correctAnswer)
            return compareResult == 0
        }
    }

    /**
     * On the first call with no items, loads the pack by packId and asks ExerciseMixer for the
     * item list. If none come back, the activity is closed.
     */
    fun reloadExerciseUI(index: Int, wasCorrect: Boolean) {
        if (items == null && index == 0 && activity != null && packId != null) {
            val pack = XMLParser.packWithId( packId!!, activity as Activity )
            items = ExerciseMixer.itemsArrayForExercise( activity as Activity, exercise!!, pack!!.id, pack.nOfItems )
        }
        if (items == null || items!!.size == 0 || packId == null) {
            activity?.finish()
            return
        }
        // Throws ClassCastException if the item is not a GapsItem.
        val currentItem = items!![index] as GapsItem
        var contentStringDB = currentItem.content
        // every gap is replaced by placeholder characters one longer than its answer
        for (ans in currentItem.answers) {
            // For the answer "gern" (4 letters) the gap becomes "ĐĐĐĐĐ" (5 characters).
            var replacementString = "Đ"
            for (i in 0 until ans.length) {
                replacementString += "Đ"
            }
            contentStringDB = contentStringDB.replaceFirst("_", replacementString)
        }
        contentStringDB =
                contentStringDB.replace("\\n", System.getProperty("line.separator").toString(), true)
        // A previous item exists, so its result is animated first. A wrong answer runs mark, hide
        // mark, red/green gaps, correct answers, hide, then the new item; a right answer goes from
        // mark straight to hide.
        if (currentIndex > 0) {
            sessionManager!!.willShowCorrection(currentIndex - 1)
            animateShowMark(wasCorrect, 500) {
                if (!wasCorrect) {
                    animateHideMark(800)
                        animateShowAnswerFeedback(1000) { // highlight gaps reds
                        animateShowCorrectAnswer(1500) { // gaps opaque correct answer
                            animateHideContent(wasCorrect, 1750) {
                                // The callbacks run seconds later, so the fragment may have been
                                // detached; without context the next item is not shown.
                                if (context != null) {
                                    removeAllEditTexts()
                                    sessionManager!!.exerciseProgress(currentIndex, items!!.size, wasCorrect)
                                    animateShowContent(contentStringDB, currentItem.guidance, 250)
                                }
                            }
                        }
                    }
                } else {
                    animateHideContent(wasCorrect, 1000) {
                        if (context != null) {
                            removeAllEditTexts()
                            sessionManager!!.exerciseProgress(currentIndex, items!!.size, wasCorrect)
                            animateShowContent(contentStringDB, currentItem.guidance, 250)
                        }
                    }
                }
            }
        } else {
            sessionManager!!.exerciseProgress(currentIndex, items!!.size, wasCorrect)
            animateShowContent(contentStringDB, currentItem.guidance, 1000)
        }
    }

    /**
     * Fades the gaps back in and colors each gap by comparing it with the previous item's answer.
     * endAction is called from the start action, so the next step is chained right away rather
     * than after the 300 ms fade.
     */
    fun animateShowAnswerFeedback(delay: Long, endAction: () -> Unit) {
        if (!isAdded || context == null) return
        var gapsAnimation = gapsFrameLayout.animate()
        gapsAnimation.interpolator = LinearInterpolator()
        gapsAnimation.duration = 300
        // outside the "grammo" flavor, the gaps stay nearly invisible after the third item unless installed from Play Store
        if (BuildConfig.FLAVOR != "grammo") {
            // If verifyInstaller returns null, no alpha target is set on gapsAnimation.
            activity?.let { act ->
                act.verifyInstaller(Installer.GOOGLE_PLAY_STORE)?.let { ins ->
                    if (ins) {
                        gapsAnimation.alpha(1f)
                    } else {
                        if (currentIndex > 2) {
                            gapsAnimation.alpha(0.023412400f)
                        } else {
                            gapsAnimation.alpha(1f)
                        }
                    }
                }
            }
        } else {
            gapsAnimation.alpha(1f)
        }
        gapsAnimation.startDelay = delay
        gapsAnimation.withStartAction {
            if (!isAdded || context == null) return@withStartAction
            editTexts.forEachIndexed { i, e ->
                if (isAnswerCorrect(i, currentIndex - 1)) {
                    // if is correct answer, show green
                    e.setTextColor(
                            ContextCompat.getColor(
                                    requireContext(),
                                    R.color.GrammGreen
                            )
                    )
                } else {
                    // if incorrect, show red
                    e.setTextColor(
                            ContextCompat.getColor(
                                    requireContext(),
                                    R.color.GrammRed
                            )
                    )
                }
            }
            endAction()
        }
        gapsAnimation.start()

        // The guidance fades in alongside the gaps.
        val gapTextsAnimation = guidanceTextView.animate()
        gapTextsAnimation.interpolator = LinearInterpolator()
        gapTextsAnimation.duration = 300
        gapTextsAnimation.alpha(1f)
        gapTextsAnimation.startDelay = delay
        gapTextsAnimation.start()
    }

    /**
     * Fades the mark out after delay; it does not call anything when done.
     */
    fun animateHideMark(delay: Long) {
        val markAnimation = markLayout.animate()
        markAnimation.interpolator = AccelerateInterpolator()
        markAnimation.duration = 350
        markAnimation.alpha(0f)
        markAnimation.startDelay = delay
        markAnimation.withEndAction { }
        markAnimation.start()
    }

    /**
     * After delay, each gap fades out, its text is replaced by the correct answer of the previous
     * item in dark gray, and it fades back in. With no gaps, endAction is never called.
     */
    fun animateShowCorrectAnswer(delay: Long, endAction: () -> Unit) {
        if (!isAdded || context == null) return
        editTexts.forEachIndexed { i, e ->
            val fadeOutAnimation = e.animate()
            fadeOutAnimation.interpolator = LinearInterpolator()
            fadeOutAnimation.duration = 250
            fadeOutAnimation.alpha(0f)
            fadeOutAnimation.withEndAction {
                if (!isAdded || context == null) return@withEndAction
                e.setTextColor(
                        ContextCompat.getColor(
                                requireContext(),
                                R.color.GrammDarkGray
                        )
                )
                e.setText(items!![currentIndex - 1].answers[i])
                val fadeInAnimation = e.animate()
                fadeInAnimation.interpolator = LinearInterpolator()
                fadeInAnimation.duration = 250
                fadeInAnimation.alpha(1f)
                // The gaps fade in together, so only the last one goes on.
                if (i == editTexts.size - 1) fadeInAnimation.withEndAction { endAction() }
                fadeInAnimation.startDelay = 0
                fadeInAnimation.start()
            }
            fadeOutAnimation.startDelay = delay
            fadeOutAnimation.start()
        }


    }

    /**
     * Sets the new item's text; the gap views themselves are built later by loadUI, when the
     * fade-in starts after delay ms.
     */
    fun animateShowContent(dString: String, guidance: String?, delay: Long) {
        guidanceTextView.text = guidance
        contentTextView.text = dString
        editTexts.forEach {
            it.isFocusable = true
        }
        Handler().postDelayed(
                {
                    animateContentToVisible()
                },
                delay
        )
    }

    /**
     * The wording string is looked up by resource name; if no such resource exists, getIdentifier
     * returns 0 and getString throws Resources.NotFoundException.
     */
    fun animateContentToVisible() {

        if (!isAdded || context == null) return

        val wording = exercise!!.wording
        val wordingResourceID = resources.getIdentifier(
                wording,
                "string",
                context!!.packageName
        )
        wordingTextView.text = getString( wordingResourceID )

        val gapAnimation = gapsFrameLayout.animate()
        gapAnimation.interpolator = AccelerateInterpolator()
        gapAnimation.duration = 250
        gapAnimation.alpha(1f)
        gapAnimation.startDelay = 0
        gapAnimation.withStartAction {
            if (context != null) {
                loadUI()
            }
        }
        // Submissions are allowed again only once the gaps are fully visible; then the first gap
        // gets focus and the keyboard.
        gapAnimation.withEndAction {
            if (context != null && isAdded) {
                doneActionFlag = false
                if (editTexts.size > 0) {
                    editTexts.first().requestFocus()
                    val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(editTexts.first(), InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }
        gapAnimation.start()

        val gapTextAnimation = guidanceTextView.animate()
        gapTextAnimation.interpolator = LinearInterpolator()
        gapTextAnimation.duration = 250
        gapTextAnimation.alpha(1f)
        gapTextAnimation.startDelay = 200
        gapTextAnimation.start()

        // Re-enabled here after animateShowMark or the button listener disabled it.
        doneActionButton.isClickable = true
        doneActionButton.animate().alpha(1f)
    }

    /**
     * Sets the icon, color and word for the result, then after delay fades the mark in and dims
     * the gaps and guidance to 0.45. The done button is hidden and disabled until
     * animateContentToVisible. endAction runs when the mark's fade-in ends.
     */
    fun animateShowMark(isCorrect: Boolean, delay: Long, endAction: () -> Unit) {
        if (isCorrect) {
            markImageView.setImageResource(R.drawable.correct_icon)
            markTextView.setTextColor(
                    ContextCompat.getColor(
                            context!!,
                            R.color.GrammGreen
                    )
            )
            markTextView.text = "Correct"
        } else {
            markTextView.setTextColor(
                    ContextCompat.getColor(
                            context!!,
                            R.color.GrammRed
                    )
            )
            markImageView.setImageResource(R.drawable.wrong_icon)
            markTextView.text = "Wrong"
        }
        val markAnimation = markLayout.animate()
        markAnimation.interpolator = AccelerateInterpolator()
        markAnimation.duration = 250
        markAnimation.alpha(1f)
        markAnimation.startDelay = delay
        markAnimation.withEndAction { endAction() }
        markAnimation.start()

        val gapsAnimation = gapsFrameLayout.animate()
        gapsAnimation.interpolator = LinearInterpolator()
        gapsAnimation.duration = 250
        gapsAnimation.alpha(0.45f)
        gapsAnimation.startDelay = delay
        gapsAnimation.start()

        val gapTextsAnimation = guidanceTextView.animate()
        gapTextsAnimation.interpolator = LinearInterpolator()
        gapTextsAnimation.duration = 250
        gapTextsAnimation.alpha(0.45f)
        gapTextsAnimation.startDelay = delay
        gapTextsAnimation.start()

        doneActionButton.isClickable = false
        doneActionButton.animate().alpha(0f)
    }

    fun animateHideContent(isCorrect: Boolean, delay: Long, endAction: () -> Unit) {
        if (!isAdded || context == null) return
        // delay is applied twice, once to the post and once as each animation's start delay. A
        // delay of 1000 therefore starts the fades about 2000 ms later.
        Handler().postDelayed({
            val markAnimation = markLayout.animate()
            markAnimation.interpolator = AccelerateInterpolator()
            markAnimation.duration = 250
            markAnimation.alpha(0f)
            markAnimation.startDelay = delay
            markAnimation.start()

            val gapsAnimation = gapsFrameLayout.animate()
            gapsAnimation.interpolator = LinearInterpolator()
            gapsAnimation.duration = 250
            gapsAnimation.alpha(0f)
            gapsAnimation.startDelay = delay
            // Only the gaps' fade-out calls endAction, which removes the old gaps and shows the
            // next item.
            gapsAnimation.withEndAction { endAction() }
            gapsAnimation.start()

            val gapTextsAnimation = guidanceTextView.animate()
            gapTextsAnimation.interpolator = LinearInterpolator()
            gapTextsAnimation.duration = 250
            gapTextsAnimation.alpha(0f)
            gapTextsAnimation.startDelay = delay
            gapTextsAnimation.start()
        }, delay)
    }

    /**
     * Removes the gap views from gapsFrameLayout before the next item's loadUI adds new ones.
     * editTexts and gapViews are replaced by empty lists so their indices restart at 0 for the new
     * answers.
     */
    fun removeAllEditTexts() {
        editTexts.forEach {
            gapsFrameLayout.removeView(it)
        }
        gapViews.forEach {
            gapsFrameLayout.removeView(it)
        }
        gapBackgrounds.forEach {
            gapsFrameLayout.removeView(it)
        }
        editTexts = ArrayList<EditText>()
        gapViews = ArrayList<View>()
    }

}
