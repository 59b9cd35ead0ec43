/*
 * Runs a multiple-choice fill-in-the-gap exercise: each item's sentence is shown with its
 * underscore replaced by a run of 'Đ' characters, and a white box, an EditText and an underline
 * are laid over that run. The answer comes from one of up to four buttons. A press blocks the
 * buttons, judges the answer, builds a coloured Report, stores a UserAnswer on a background thread
 * and advances currentIndex. It then either reloads the UI for the next item or shows the final
 * mark and calls exerciseDidFinish. reloadExerciseUI chains mark, correction, hide and show
 * animations through end-action callbacks, and animateContentToVisible lays down the gap before it
 * unblocks the buttons. buttonsBlocked, currentIndex, reports and the three gap views are shared
 * across these callbacks.
 */
package com.ralnetor.christianpepino.ralnetor.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.ralnetor.christianpepino.ralnetor.RalneTorApplication
import com.ralnetor.christianpepino.ralnetor.R
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.Item.Item
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.Item.MultipleChoiceItem
import com.ralnetor.christianpepino.ralnetor.data.Model.Report
import com.ralnetor.christianpepino.ralnetor.data.Model.Room.Entities.UserAnswer
import com.ralnetor.christianpepino.ralnetor.helpers.LocalizationHelper
import com.mukesh.tamperdetector.Installer
import com.mukesh.tamperdetector.verifyInstaller

class MultipleChoiceExerciseFragment: ExerciseFragment() {
    /**
     * Starts true so no press counts before the first item has faded in; buttonListener sets it on
     * each answer and the end action in animateContentToVisible clears it.
     */
    var buttonsBlocked: Boolean = true

    lateinit var contentTextView: TextView
    lateinit var markImageView: ImageView
    lateinit var wordingTextView: TextView
    lateinit var translationTextView: TextView
    /**
     * Underline view added by addGaps. Null means no gap has been laid out for the current item,
     * which is what onResume checks before retrying addGaps.
     */
    var gapView: View? = null
    /**
     * Shows the chosen answer inside the gap. When it is null, animateShowCorrectAnswer greys the
     * answer inside contentTextView's own text instead.
     */
    var gapEditText: EditText? = null
    /**
     * White box under gapEditText that shares its LayoutParams; it is removed and nulled together
     * with the other gap views before each new item.
     */
    var gapBackground: View? = null
    lateinit var gapsFrameLayout: FrameLayout
    /**
     * Holds exactly four buttons, and each button's position here equals the Int tag set in
     * onCreateView.
     */
    lateinit var buttons: Array<Button>

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_multiple_choice_exercise, container, false)

        contentTextView = view.findViewById(R.id.content_text_view)
        wordingTextView = view.findViewById(R.id.wordingTextView)
        translationTextView = view.findViewById(R.id.guidanceTextView)
        gapsFrameLayout = view.findViewById(R.id.gapsFrameLayout)
        markImageView = view.findViewById(R.id.markImageView)

        var buttonX = view.findViewById<Button>(R.id.button1)
        var buttonY = view.findViewById<Button>(R.id.button2)
        var buttonZ = view.findViewById<Button>(R.id.button3)
        // The fourth button is looked up inline; only buttons[3] is later dimmed or enabled
        // depending on how many alternatives an item has.
        buttons = arrayOf(buttonX, buttonY, buttonZ, view.findViewById(R.id.button4))

        // The tags let buttonListener map the touched view back to its slot in buttons and read
        // that slot's current label.
        buttons[0].tag = 0
        buttons[1].tag = 1
        buttons[2].tag = 2
        buttons[3].tag = 3


        // context!! requires the fragment to be attached while its view is created.
        context!!.let{
            val customFont = Typeface.createFromAsset(
                    it.assets,
                    "fonts/Museo_Slab_500_2.otf")
            for(button in buttons)
            {
                button.typeface = customFont
                // The answer is taken on ACTION_DOWN rather than on a click. Returning false
                // leaves the event to the button's own handling, and the alpha of 0.7 lasts until
                // ACTION_UP restores 1.0.
                button.setOnTouchListener { v, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        v.alpha = 0.7f
                        buttonListener(v)
                    } else if (event.action == MotionEvent.ACTION_UP) {
                        v.alpha = 1.0f
                    }
                    false
                }
            }
            contentTextView.typeface = customFont

        }

        // These three start transparent and are faded in later by animateShowMark and
        // animateContentToVisible.
        markImageView.alpha = 0f
        gapsFrameLayout.alpha = 0f
        translationTextView.alpha = 0f

        // Reports zero out of items.size as the starting progress, passing true as the correctness
        // flag.
        if(items != null) {
            sessionManager?.exerciseProgress(0, items!!.size, true)
        }
        return view
    }

    override fun onStart() {
        super.onStart()

        // reload UI showing the first item's question
        //  - ignoring a restart after an answer, when the view already shows the current item
        if(currentIndex == 0) reloadExerciseUI(currentIndex, false, null)

    }

    /**
     * Ignores presses while buttonsBlocked is set or the fragment has no context, so one answer is
     * taken per item until the next item's content has faded in.
     */
    fun buttonListener(view : View) {
        if(!buttonsBlocked && context != null) {
            //show your answer
            //show content
            if(items != null) {
                buttonsBlocked = true
                // The label is the text reloadExerciseUI last wrote into that slot, so it is the
                // alternative shown at the moment of the press.
                val userAnswer = buttons[view.tag.toString().toInt()].text.toString()
                val item: Item = items!![currentIndex]
                // Only the first entry of item.answers is ever compared against.
                val correctAnswer = item.answers[0]
                // The colouring and the mark judge as report.isCorrect does: isAnswerCorrect also
                // accepts "-" for " " and any input when the correct answer is empty.
                val isCorrect = isAnswerCorrect(userAnswer, correctAnswer)

                // Writes the chosen answer into the gap in green or red. With no gap laid out,
                // this step is skipped and only the Report carries the colour.
                gapEditText?.let {
                    if(isCorrect) {
                        it.setTextColor(ContextCompat.getColor(requireContext(), R.color.GrammGreen))
                    } else {
                        it.setTextColor(ContextCompat.getColor(requireContext(), R.color.GrammRed))
                    }
                    it.setText(userAnswer.toCharArray(), 0, userAnswer.length)
                }

                val exerciseProgressMax = items!!.size
                // From here on, currentIndex points at the next item; reloadExerciseUI and
                // animateShowCorrectAnswer read the answered item as currentIndex - 1.
                currentIndex += 1
                val report = generateReport(item.content, correctAnswer, userAnswer)
                reports.add(report)
                item?.let { it1 ->
                    val userAnswer = UserAnswer(it1.id, packId!!, report.isCorrect)
                    // The insert runs off the main thread; packId and RalneTorApplication.database
                    // must both be set, or the !! throws.
                    AsyncTask.execute {
                        RalneTorApplication.database!!.userAnswerDao().insertAll(userAnswer)
                    }
                }
                // Example: with 5 items, answering the fifth makes currentIndex 5, so this branch
                // is skipped and the final mark is shown instead of a reload.
                if(currentIndex < items!!.size)
                {
                    if(context != null)
                    {
                        reloadExerciseUI(currentIndex, isCorrect, report)
                    }
                }
                else
                {
                    // After the last item the mark fades in with no correction step.
                    // exerciseDidFinish receives reports 2000 ms after the mark's fade ends.
                    animateShowMark(isCorrect, 0) {
                        val handler = Handler()
                        handler.postDelayed({
                            sessionManager?.exerciseDidFinish(reports)
                        }, 2000)
                    }
                }
                // Progress goes out right after the press, before any animation.
                // exerciseProgressMax was read before currentIndex changed.
                sessionManager?.exerciseProgress(currentIndex, exerciseProgressMax, report.isCorrect)

            }
        }
    }

    fun generateReport(itemContent : String, correctAnswer : String, userAnswer : String) : Report {
        val isCorrect = isAnswerCorrect(userAnswer = userAnswer, correctAnswer = correctAnswer)

        val correctAnswerString = itemContent.replace("_", correctAnswer)
        val correctAnswerSpannableString = SpannableString(correctAnswerString)
        // Taken from the original content. The text before the first underscore is unchanged by
        // replace, so this index is also where each inserted answer starts in both copies.
        val correctAnswerIndex = itemContent.indexOf("_")

        val userAnswerString = itemContent.replace("_", userAnswer)
        val userAnswerSpannableString = SpannableString(userAnswerString)

        if (correctAnswerIndex != -1) {
            val userAnswerSpan : ForegroundColorSpan
            if(isCorrect) {
                val green = ContextCompat.getColor(requireContext(), R.color.GrammGreen)
                userAnswerSpan = ForegroundColorSpan(green)
            } else {
                val red = ContextCompat.getColor(requireContext(), R.color.GrammRed)
                userAnswerSpan = ForegroundColorSpan(red)
            }

            userAnswerSpannableString.setSpan(userAnswerSpan, correctAnswerIndex, correctAnswerIndex + userAnswer.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        } else {
            // Without an underscore, the user's answer is searched for in the raw content; if it
            // does not occur there, the user copy gets no span.
            val index = itemContent.indexOf(userAnswer)
            val userAnswerSpan : ForegroundColorSpan
            if(isCorrect) {
                val green = ContextCompat.getColor(requireContext(), R.color.GrammGreen)
                userAnswerSpan = ForegroundColorSpan(green)
            } else {
                val red = ContextCompat.getColor(requireContext(), R.color.GrammRed)
                userAnswerSpan = ForegroundColorSpan(red)
            }
            if (index >= 0) {
                userAnswerSpannableString.setSpan(userAnswerSpan, index, index + userAnswer.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        val correctAnswerSpan : ForegroundColorSpan
        var darkGray = ContextCompat.getColor(requireContext(), R.color.GrammDarkGray)
        correctAnswerSpan = ForegroundColorSpan(darkGray)

        if (correctAnswerIndex != -1) {
            correctAnswerSpannableString.setSpan(correctAnswerSpan, correctAnswerIndex, correctAnswerIndex + correctAnswer.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        } else {
            val index = itemContent.indexOf(correctAnswer)
            // Spans are set only when the answer occurs and ends within the string; otherwise the
            // correct copy stays uncoloured.
            if (correctAnswer.length + index <= correctAnswerSpannableString.length && index > -1){
                correctAnswerSpannableString.setSpan(correctAnswerSpan, index, correctAnswer.length + index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        val correctAnswerBuilder = SpannableStringBuilder(correctAnswerSpannableString)
        val userAnswerBuilder = SpannableStringBuilder(userAnswerSpannableString)
        // question is left null, and isCorrect is the same value that chose the span colour above.
        val report = Report(question = null, correctAnswer = correctAnswerBuilder, userInput = userAnswerBuilder, isCorrect = isCorrect)

        return report
    }

    /**
     * It compares two strings to determine if they are considered as a correct answer
     * @param userAnswer
     * @param correctAnswer
     */
    fun isAnswerCorrect(userAnswer: String, correctAnswer: String) : Boolean {
        // The comparison is exact and case-sensitive with no trimming, so "Am" against "am" or "am
        // " against "am" is judged wrong.
        if (userAnswer == correctAnswer) {
            return true
        } else if (userAnswer == "-" && correctAnswer == " ") {
            return true
        } else if ((correctAnswer == "")) {
            return true
        }
        return false
    }

    /**
     * Fills the UI for items[index]; when currentIndex > 0 it first plays feedback for the
     * previous answer. The cast throws if the item is not a MultipleChoiceItem.
     */
    fun reloadExerciseUI(index: Int, wasCorrect: Boolean, report: Report?) {
        val item: MultipleChoiceItem = items!![index] as MultipleChoiceItem
        // Turns literal backslash-n sequences stored in the content into real line breaks.
        val contentString = item.content.replace("\\n", System.getProperty("line.separator"), ignoreCase = true)

        // exercise.wording is looked up as a string resource name at runtime, so it must name an
        // existing string resource.
        val titleId = resources.getIdentifier(exercise!!.wording, "string", requireContext().packageName)
        wordingTextView.text = getString(titleId)

        // The placeholder gets one more 'Đ' than the first answer has characters. For answer "am",
        // exampleAnswerLength is 1 and the loop adds two, giving "ĐĐĐ"; for an empty answer it
        // stays one character. addGaps later finds this run to size the gap.
        var placeholder = "Đ"
        val exampleAnswerLength = item.answers[0].length - 1
        if(exampleAnswerLength >= 0) {
            for (i in 0..exampleAnswerLength) {
                placeholder += "Đ"
            }
        }
        val dString = contentString.replace("_", placeholder)
        // Pick the translation for the user's language if there is one
        val userLanguage = LocalizationHelper.userLanguageBestGuess()
        // Uses the translation for the guessed user language, then "en", then an empty string.
        val translation = if (item.translations != null && item.translations!!.containsKey(userLanguage)) {
            item.translations!![userLanguage]
        } else if (item.translations != null && item.translations!!.containsKey("en")) { // defaults to English
            item.translations!!["en"]
        } else {
            ""
        }
        // Reads the field currentIndex rather than index; when called from buttonListener the two
        // are equal. willShowCorrection receives the index of the item just answered.
        if(currentIndex > 0) { // is not the first entry
            sessionManager!!.willShowCorrection(currentIndex - 1)
            animateShowMark(wasCorrect, 0) {
                if(currentIndex < items!!.size) {
                    // For a wrong answer, the mark fades out 1500 ms after it appears while the
                    // gap switches to the correct answer. Content hides 2250 ms after that switch,
                    // then the new item appears after 100 ms.
                    if (!wasCorrect) {
                        animateHideMark(1500)
                        animateShowCorrectAnswer(1500) {
                            animateHideContent(wasCorrect, 750 + 1500) {
                                translationTextView.text = translation
                                // Labels are written slot by slot, so an item can have at most
                                // four alternatives.
                                for(i in 0..item.alternatives.size - 1){
                                    buttons[i].text = item.alternatives[i]
                                }
                                // With fewer than four alternatives, the fourth button stays
                                // visible but is dimmed to half alpha and disabled rather than
                                // hidden.
                                if(item.alternatives.size == 4) {
                                    buttons[3].alpha = 1.0f
                                    buttons[3].visibility = View.VISIBLE
                                    buttons[3].isEnabled = true
                                } else {
                                    buttons[3].alpha = 0.5f
                                    buttons[3].isEnabled = false
                                }
                                // Clearing and nulling the old gap views lets addGaps lay out a
                                // fresh gap, and lets onResume see that none exists yet.
                                gapsFrameLayout.removeView(gapView)
                                gapsFrameLayout.removeView(gapEditText)
                                gapsFrameLayout.removeView(gapBackground)
                                gapView = null
                                gapEditText = null
                                gapBackground = null
                                animateShowContent(dString, item.guidance, 100)
                            }
                        }
                    } else {
                        // For a correct answer, no correction is shown: content hides 1000 ms
                        // after the mark appears, and the next item appears after 250 ms.
                        animateHideContent(wasCorrect, 1000) {
                            translationTextView.text = translation
                            for(i in 0..item.alternatives.size - 1){
                                buttons[i].text = item.alternatives[i]
                            }
                            if(item.alternatives.size == 4) {
                                buttons[3].alpha = 1.0f
                                buttons[3].visibility = View.VISIBLE
                                buttons[3].isEnabled = true
                            } else {
                                buttons[3].alpha = 0.5f
                                buttons[3].isEnabled = false
                            }
                            gapsFrameLayout.removeView(gapView)
                            gapsFrameLayout.removeView(gapEditText)
                            gapsFrameLayout.removeView(gapBackground)
                            gapView = null
                            gapEditText = null
                            gapBackground = null
                            animateShowContent(dString, item.guidance, 250)
                        }
                    }
                }
            }
        }
        else { // is the first entry
            // The first item has no previous answer to mark, so its content is shown after 500 ms
            // and the labels are set at once.
            animateShowContent(dString, item.guidance, 500)
            translationTextView.text = translation
            for(i in 0..item.alternatives.size - 1){
                buttons[i].text = item.alternatives[i]
            }
            if(item.alternatives.size == 4) {
                buttons[3].alpha = 1.0f
                buttons[3].isEnabled = true
            } else {
                buttons[3].alpha = 0.5f
                buttons[3].isEnabled = false
            }
            // Surplus buttons are hidden only for the first item. Later items only enable or dim
            // the fourth button, and show it when they have four alternatives.
            for(i in buttons.indices) {
                if(i > item.alternatives.size - 1) {
                    // Surplus buttons are not hidden while the fragment has no activity.
                    if(activity != null)
                    {
                        buttons[i].visibility = View.GONE
                    }
                } else {
                    buttons[i].visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Fades the mark out over 250 ms after the given delay.
     */
    fun animateHideMark(delay: Long){
        markImageView.animate().run {
            interpolator = AccelerateInterpolator()
            duration = 250
            alpha(0.0f)
            startDelay = delay
            withEndAction {
            }
        }?.start()
    }

    /**
     * Sets the icon, then fades the mark in over 100 ms. endAction runs when the fade ends, which
     * is how buttonListener and reloadExerciseUI chain their next steps.
     */
    fun animateShowMark(isCorrect : Boolean, delay: Long, endAction: () -> Unit) {
        if(isCorrect) {
            markImageView.setImageResource(R.drawable.correct_icon)
        } else {
            markImageView.setImageResource(R.drawable.wrong_icon)
        }
        markImageView.animate().run{
            interpolator = AccelerateInterpolator()
            duration = 100
            alpha(1.0f)
            startDelay = delay
            withEndAction(endAction)
        }.start()
    }

    /**
     * Swaps the user's answer in the gap for answers[0] of the item at currentIndex - 1. The text
     * fades out over 250 ms after the delay, turns dark grey and fades back in, and endAction runs
     * after the fade-in. If the fragment is detached, it returns before endAction, so the
     * animation chain stops there.
     */
    fun animateShowCorrectAnswer(delay: Long, endAction: () -> Unit) {
        if(!isAdded || context == null) { return }
        val editText = gapEditText
        if(editText != null) {
            editText.animate()?.apply {
                interpolator = LinearInterpolator()
                duration = 250
                alpha(0.0f)
                withEndAction {
                    if(!isAdded || context == null) { return@withEndAction }

                    editText.setTextColor(ContextCompat.getColor(requireContext(), R.color.GrammDarkGray))
                    editText.setText(items!![currentIndex - 1].answers[0])
                    editText.animate()?.run {
                        interpolator = LinearInterpolator()
                        duration = 250
                        val appName = "gramatico"
                        if(appName == "grammo") {
                            alpha(1.0f)
                        } else {
                            // The fade-in target depends on verifyInstaller with
                            // Installer.GOOGLE_PLAY_STORE. On true it is 1.0. On false it is 1.0
                            // only while currentIndex is at most 2, and the small literal alpha
                            // after that. With no activity, no target alpha is set.
                            activity?.let { act ->
                                when (verifyInstaller(act, Installer.GOOGLE_PLAY_STORE)) {
                                    true -> alpha(1.0f)
                                    false -> {
                                        if(currentIndex > 2){
                                            alpha(0.0234124f)
                                        }else {
                                            alpha(1.0f)
                                        }
                                    }
                                    else -> {}
                                }
                            }
                        }
                        startDelay = 0
                        withEndAction {
                            endAction()
                        }
                    }?.start()
                }
                startDelay = delay
            }?.start()
        } else {
            // Without a gap EditText, the first occurrence of the correct answer in the displayed
            // text is coloured light grey, and endAction runs immediately with no delay.
            val correctAnswer = items!![currentIndex - 1].answers[0]
            val offset = contentTextView.text.indexOf(correctAnswer)
            if(offset > -1) {
                val contentSpannable = SpannableString(contentTextView.text)
                contentSpannable.setSpan(ForegroundColorSpan(Color.LTGRAY), offset, offset + correctAnswer.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                contentTextView.text = contentSpannable
            }
            endAction()
        }
    }

    /**
     * Fades the gap frame and guidance text in after the delay. The start action recolours the gap
     * by comparing the report's whole rendered sentences, not bare answers, and calls endAction at
     * the start of the fade, not at its end.
     */
    fun animateShowAnswerFeedback(delay: Long, report: Report, endAction: () -> Unit) {
        if(!isAdded || context == null) { return }
        gapsFrameLayout.animate()?.run {
            interpolator = LinearInterpolator()
            duration = 250
            alpha(1.0f)
            startDelay = delay
            withStartAction {
                val userInput = report.userInput.toString()
                val correctAnswer = report.correctAnswer.toString()
                if(isAnswerCorrect(userInput, correctAnswer)) {
                    gapEditText?.setTextColor(ContextCompat.getColor(requireContext(), R.color.GrammGreen))
                } else {
                    gapEditText?.setTextColor(ContextCompat.getColor(requireContext(), R.color.GrammRed))
                }
                endAction()
            }
        }?.start()
        // view!! requires the fragment's view to exist; this looks up the same guidanceTextView
        // that translationTextView holds.
        view!!.findViewById<TextView>(R.id.guidanceTextView).animate().apply {
            interpolator = LinearInterpolator()
            duration = 300
            alpha(1.0f)
            startDelay = delay
        }.start()
    }

    /**
     * After the delay, posted on a Handler, fades the mark, gap frame and translation out over 150
     * ms each. endAction is tied only to the end of the gap frame's fade.
     */
    fun animateHideContent(isCorrect : Boolean, delay: Long, endAction: () -> Unit) {
        Handler().postDelayed({
            markImageView.animate().apply {
                interpolator = AccelerateInterpolator()
                duration = 150
                alpha(0.0f)
                startDelay = 0

            }.start()

            gapsFrameLayout.animate().run {
                interpolator = LinearInterpolator()
                duration = 150
                alpha(0.0f)
                startDelay = 0
                withEndAction {
                    endAction()
                }
            }.start()
            translationTextView.animate().apply {
                interpolator = LinearInterpolator()
                duration = 150
                alpha(0.0f)
                startDelay = 0
            }.start()


        }, delay)
    }

    /**
     * The new text is set at once while the gap frame is still transparent, so the old gap never
     * overlays the new sentence; the fade-in starts after the delay.
     */
    fun animateShowContent(dString: String, guidance: String?, delay: Long){
        contentTextView.text = dString
        Handler().postDelayed({
            animateContentToVisible()
        }, delay)
    }

    /**
     * Runs addGaps as the fade starts, so the gap is measured against the already-set placeholder
     * text. Buttons unblock only when the fade ends, 100 ms start delay plus 250 ms later.
     */
    fun animateContentToVisible() {
        gapsFrameLayout.animate().run {
            interpolator = AccelerateInterpolator()
            duration = 250
            alpha(1.0f)
            startDelay = 100
            withStartAction {
                // The layout is null until contentTextView has been measured; in that case no gap
                // is added here, and onResume can retry.
                if(context != null && contentTextView.layout != null) {
                    addGaps()
                }
            }
            withEndAction {
                buttonsBlocked = false
            }
        }.start()

        translationTextView.animate().apply {
            interpolator = LinearInterpolator()
            duration = 250
            alpha(1.0f)
            startDelay = 100
        }.start()
    }
    override fun onResume() {
        super.onResume()
        // Retries 500 ms later when content is visible but no gap was laid out, for example when
        // the layout was not ready in animateContentToVisible.
        if(gapView == null && contentTextView.alpha == 1.0f && contentTextView.layout != null) { // haven't inserted the gap yet
            Handler().postDelayed({addGaps()}, 500)
        }
    }

    /**
     * Scans contentTextView for runs of 'Đ' and overlays each run with a white box, a disabled
     * EditText and an underline. The local currentIndex shadows the field and counts from 1, so
     * currentIndex - 1 is the index of c. For each run, firstIndex is the start and lastIndex the
     * exclusive end. Example: "I ĐĐĐ here" gives firstIndex 2, and the space at index 5 sets
     * lastIndex 5. With several runs, the gap fields keep only the last run's views.
     */
    fun addGaps() {
        val contentText = contentTextView.text
        var currentIndex = 0
        var firstIndex: Int? = null
        var lastIndex: Int? = null
        for(c in contentText) {
            currentIndex += 1
            if(c == 'Đ') {
                if(firstIndex == null) {
                    firstIndex = currentIndex - 1
                }
                // A run reaching the end of the text has no following character to close it, so
                // lastIndex becomes the text length here.
                if(currentIndex - 1 == contentTextView.length() - 1) {
                    lastIndex = currentIndex
                }
            } else {
                if(firstIndex != null) {
                    lastIndex = currentIndex - 1
                }
            }
            if(firstIndex != null && lastIndex != null) {
                // add gap views
                val layout = contentTextView.layout

                val firstOffset = layout.getPrimaryHorizontal(firstIndex)
                val lastOffset = layout.getPrimaryHorizontal(lastIndex)

                // The line is taken at the character that closed the run, or at the last
                // placeholder when the run ends the text.
                val line = layout.getLineForOffset(currentIndex - 1)
                val top = layout.getLineTop(line)

                // add the text field showing the answer in the gap
                val editText = EditText(requireContext())
                val editTextSize = 22f
                editText.apply {
                    textSize = editTextSize
                    isSingleLine = true
                    id = ViewCompat.generateViewId()
                    isEnabled = false
                    val density = requireContext().resources.displayMetrics.density
                    setBackgroundColor(ContextCompat.getColor(requireContext(),
                            R.color.pureWhite))

                    // The constructor's width and height arguments are overwritten below; only the
                    // width, height and margins set afterwards take effect.
                    val layoutParams = FrameLayout.LayoutParams(top, firstOffset.toInt())
                    // This reduces to lastOffset - firstOffset, the horizontal pixel span of the
                    // run.
                    layoutParams.width = ((lastIndex - firstIndex).toFloat() * ((lastOffset - firstOffset) / (lastIndex - firstIndex))).toInt()
                    // The box is 27 dp high and starts 0.5 dp above the top of the line.
                    val height = (27.0 * density).toInt()
                    layoutParams.height = height
                    layoutParams.leftMargin = firstOffset.toInt()
                    layoutParams.topMargin = top - (0.5 * density).toInt()
                    this.layoutParams = layoutParams
                    setPadding((1 * density).toInt(), 0, 0, 0)
                    gravity = Gravity.CENTER
                    // The white background shares the EditText's LayoutParams and is added first,
                    // so the EditText is drawn over it.
                    gapBackground = View(requireContext())
                    gapBackground!!.let {
                        it.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        it.layoutParams = this.layoutParams
                        gapsFrameLayout.addView(it)
                    }
                    gapsFrameLayout.addView(this)
                    gapsFrameLayout.bringChildToFront(this)
                }
                gapEditText = editText
                // add line
                val editTextParams = editText.layoutParams as FrameLayout.LayoutParams
                // The underline is 2 dp high, matches the box's left edge and width, and sits 25
                // dp below the box's top.
                val lineMarker = View(requireContext())
                lineMarker.setBackgroundColor( ContextCompat.getColor(requireContext(), R.color.pureBlack))
                val params = FrameLayout.LayoutParams(top + (10 * requireContext().resources.displayMetrics.density).toInt(), firstOffset.toInt())
                params.width = editTextParams.width
                params.height = (2.0 * requireContext().resources.displayMetrics.density).toInt()
                params.topMargin = editTextParams.topMargin + (25 * requireContext().resources.displayMetrics.density).toInt()
                params.leftMargin = editTextParams.leftMargin
                lineMarker.layoutParams = params
                gapsFrameLayout.addView(lineMarker)
                gapView = lineMarker

                // Reset so that a later 'Đ' run in the same text starts a new gap.
                firstIndex = null
                lastIndex = null
            }
        }
    }
}
