/*
 * Runs one exercise session for a pack chosen by the launching intent, showing one exercise
 * fragment at a time and a result fragment at the end, with a progress bar across the top.
 * onCreate reads the pack and calls start, which builds a fragment that matches the parsed
 * exercise type. The fragment reports back through the ExerciseManager callbacks: exerciseProgress
 * after each answer, willShowCorrection, then exerciseDidFinish. The result fragment calls
 * restart, which runs start again. Interstitial ad references and preference counters are shared
 * across these calls, and several delayed handlers change state after an answer.
 */
package com.ralnetor.christianpepino.ralnetor.ui.activity

import android.animation.LayoutTransition
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.preference.PreferenceManager
import com.codemybrainsout.ratingdialog.RatingDialog
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.ralnetor.christianpepino.ralnetor.BuildConfig
import com.ralnetor.christianpepino.ralnetor.R
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.ConjugationExercise
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.ExerciseMixer
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.GapsExercise
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.MultipleChoiceExercise
import com.ralnetor.christianpepino.ralnetor.data.Model.Pack
import com.ralnetor.christianpepino.ralnetor.data.Model.Report
import com.ralnetor.christianpepino.ralnetor.data.Parsing.XMLParser
import com.ralnetor.christianpepino.ralnetor.fragment.ConjugationExerciseFragment
import com.ralnetor.christianpepino.ralnetor.fragment.ExerciseFragment
import com.ralnetor.christianpepino.ralnetor.fragment.GapsExerciseFragment
import com.ralnetor.christianpepino.ralnetor.fragment.MultipleChoiceExerciseFragment
import com.ralnetor.christianpepino.ralnetor.fragment.ResultFragment
import com.ralnetor.christianpepino.ralnetor.helpers.IAPHelper
import com.ralnetor.christianpepino.ralnetor.helpers.UserReviewPredictor
import com.mukesh.tamperdetector.Installer
import com.mukesh.tamperdetector.verifyInstaller

class ExerciseSessionActivity : AppCompatActivity(),
        ExerciseFragment.ExerciseManager,
        ResultFragment.OnFragmentInteractionListener,
        ConjugationExerciseFragment.OnFragmentInteractionListener {

    /**
     * Set once in onCreate from the intent's pack id; start dereferences it with !!, so it must
     * not be null by then.
     */
    var pack: Pack? = null
    /**
     * Copied from the pack's itemsPerSession on every start and passed to ExerciseMixer as the
     * number of items to draw.
     */
    var nOfItems: Int = 0
    /**
     * Holds the last progress value reported by the fragment; restart bumps it by one.
     */
    var exerciseCounter: Int = 0
    /**
     * Written only at the end of start, so the delay choices in exerciseProgress and the check in
     * willShowCorrection see the fragment currently on screen.
     */
    var exerciseFragment: ExerciseFragment? = null
    /**
     * Guard that lets only one restart call at a time reach start; the pending fragment
     * transaction clears it once it commits.
     */
    var isRestarting = false
    /**
     * Filled asynchronously by the load callbacks in onCreate and start; the delayed handler in
     * exerciseProgress sets it back to null.
     */
    var mInterstitialAd: InterstitialAd? = null
    /**
     * Filled only by the load in exerciseProgress when progress is 1, and cleared after the
     * midpoint delay.
     */
    var midSessionInterstitialAd: InterstitialAd? = null
    var exerciseSessionCounter = 0
    var progressTextView: TextView? = null
    /**
     * Taken from the intent extra; it is cleared after the first or second answer, or on restart,
     * so it affects at most one run.
     */
    var showStartAd = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_session)

        // The "packId" extra is required; the !! throws if the launching intent lacks it.
        val packId = intent.getStringExtra("packId")!!
        showStartAd = intent.getBooleanExtra("showStartAd", false)
        pack = XMLParser.packWithId(packId, this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.quit_icon)
        setSupportActionBar(toolbar)

        progressTextView = findViewById(R.id.progressTextView)

        // The initial ad load runs only for users who are not Plus and only when the app name
        // resource equals this literal; start then loads into the same field again regardless of
        // that check.
        if (!IAPHelper.isUserPlus(this) && getString(R.string.app_name) == "Grammatisch") {
            val adRequest = AdRequest
                    .Builder()
                    .build()

            val adUnitId = when (BuildConfig.FLAVOR) {
                "gramatico" -> "ca-app-pub-0000000000000000/0000000000"
                "grammo" -> ""
                else -> "ca-app-pub-0000000000000000/1111111111"
            }

            InterstitialAd.load(this,  adUnitId, adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d("AD", adError.toString())
                        mInterstitialAd = null
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        Log.d("AD ", "Ad was loaded.")
                        mInterstitialAd = interstitialAd
                    }
                })
        }

        // start must run after progressTextView is bound, because it animates that view with !!.
        start()
    }

    override fun onSupportNavigateUp(): Boolean {

        // Closing the activity is the whole response to the quit icon; returning false reports
        // that no up navigation took place.
        this.finish()
        return false
    }

    override fun onFragmentInteraction(uri: Uri) {
    }


    /**
     * Shrinks a cover view laid over the progress image so that the visible part grows with
     * progress. For example, an image 400 px wide with progress 3 of 10 gives a cover width of 400
     * × (1 − 0.3) = 280.
     */
    fun refreshProgress(progress: Float, total: Float) {

        progressTextView?.text = "${progress.toInt()}/${total.toInt()}"

        val coverLayoutParams = findViewById<View>(R.id.progressCoverView).getLayoutParams()
        val coverConstraintLayoutParams = coverLayoutParams as ConstraintLayout.LayoutParams
        // Before layout the image width is 0, so the bar is left unchanged and only the text is
        // updated.
        if (findViewById<ImageView>(R.id.progressImageView).width > 0) {
            coverConstraintLayoutParams.width = (findViewById<ImageView>(R.id.progressImageView).width * (1f - progress / total)).toInt()
            // When progress equals total the width reaches 0, and the cover is also made fully
            // transparent.
            if (coverConstraintLayoutParams.width == 0) {
                findViewById<View>(R.id.progressCoverView).alpha = 0f
            } else {
                findViewById<View>(R.id.progressCoverView).alpha = 1f
            }

            // Mark the progress text when the app was not installed from the Play Store
            if ("gramatico" != "grammo"){
                // When the installer check fails, the text is rewritten with spaces around the
                // slash, for example "3 / 10" instead of "3/10".
                if (verifyInstaller(Installer.GOOGLE_PLAY_STORE) == false) {
                    progressTextView?.text = "${progress.toInt()} / ${total.toInt()}"
                }
            }



            // Turning on CHANGING animates the width change applied in the next step over 200 ms.
            val transition = findViewById<ConstraintLayout>(R.id.barsLayout).layoutTransition

            transition.setDuration(200)
            transition.enableTransitionType(LayoutTransition.CHANGING)

            findViewById<View>(R.id.progressCoverView).layoutParams = coverConstraintLayoutParams
        }
    }


    /**
     * Called by the fragment after each answer. It updates the bar, and then, depending on Plus
     * status, the app name and counters, it loads or clears ad references after a delay that
     * depends on the fragment type and on whether the answer was right.
     */
    override fun exerciseProgress(progress: Int, total: Int, wasCorrect: Boolean) {
        exerciseCounter = progress

        refreshProgress(progress.toFloat(), total.toFloat())

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        val sessionCount = sharedPref.getInt("sessionCount", 0)

        if (!IAPHelper.isUserPlus(this) && getString(R.string.app_name) == "Grammatisch") {
            // The mid-session branch runs only once the stored sessionCount exceeds 7, or when
            // exerciseSessionCounter is above 0.
            if (sessionCount > 7 || exerciseSessionCounter > 0) {
                // The mid-session ad starts loading on the first answer so it can be ready by the
                // midpoint.
                if (progress == 1) {
                    val adRequest = AdRequest
                            .Builder()
                            .build()

                    val adUnitId = when (BuildConfig.FLAVOR) {
                        "gramatico" -> "ca-app-pub-0000000000000000/0000000000"
                        "grammo" -> ""
                        else -> "ca-app-pub-0000000000000000/1111111111"
                    }

                    InterstitialAd.load(this,  adUnitId, adRequest,
                        object : InterstitialAdLoadCallback() {
                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                Log.d("AD", adError.toString())
                                midSessionInterstitialAd = null
                            }

                            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                                Log.d("AD ", "Ad was loaded.")
                                midSessionInterstitialAd = interstitialAd
                            }
                        })
                }

                // The midpoint uses integer division. With total 10, total / 2 + 1 = 6; with total
                // 7 it is 4.
                if (progress == (total / 2 + 1)) {
                    var delay: Long
                    // The delay gives the fragment time to show its correction first. A
                    // multiple-choice fragment waits 2300 ms after a right answer and 5700 ms
                    // after a wrong one; gaps and conjugation fragments wait 125 ms after a right
                    // answer and 0 after a wrong one.
                    if (wasCorrect) {

                        delay = when (exerciseFragment) {
                            is MultipleChoiceExerciseFragment -> 2300L
                            else -> 0L
                        }

                        if (exerciseFragment is GapsExerciseFragment) {
                            delay = 125L
                        }

                        if (exerciseFragment is ConjugationExerciseFragment) {
                            delay = 125L
                        }

                    } else { // if wrong

                        delay = when (exerciseFragment) {
                            is MultipleChoiceExerciseFragment -> 5700L
                            else -> 0L
                        }

                        if (exerciseFragment is GapsExerciseFragment) {
                            delay = 0L
                        }

                        if (exerciseFragment is ConjugationExerciseFragment) {
                            delay = 0L
                        }

                    }

                    Handler().postDelayed({
                        runOnUiThread {
                            // Plus status is read again when the delay ends rather than reusing
                            // the check made before posting.
                            if (!IAPHelper.isUserPlus(this)) {
                                midSessionInterstitialAd = null
                            }
                        }
                    }, delay)
                }
            }
        }

        // Checking both 1 and 2 lets the start-ad step still run on the second answer; showStartAd
        // is cleared after the first delay, so it runs once.
        if (progress == 1 || progress == 2) {

            if (showStartAd) {
                var delay: Long

                if (wasCorrect) {

                    delay = when (exerciseFragment) {
                        is MultipleChoiceExerciseFragment -> 2300L
                        else -> 0L
                    }

                    if (exerciseFragment is GapsExerciseFragment) {
                        delay = 125L
                    }

                    if (exerciseFragment is ConjugationExerciseFragment) {
                        delay = 125L
                    }

                } else { // if wrong

                    delay = when (exerciseFragment) {
                        is MultipleChoiceExerciseFragment -> 5700L
                        else -> 0L
                    }

                    if (exerciseFragment is GapsExerciseFragment) {
                        delay = 0L
                    }

                    if (exerciseFragment is ConjugationExerciseFragment) {
                        delay = 0L
                    }

                }

                Handler().postDelayed({
                    runOnUiThread {
                        if (!IAPHelper.isUserPlus(this)) {
                            mInterstitialAd = null
                        }

                        showStartAd = false
                    }
                }, delay)

            }
        }
    }

    /**
     * Every branch ends with the credits button hidden. It is hidden at once when the current item
     * has no tatoebaId; otherwise it is hidden at 250 ms and again at 2750 ms. A null fragment or
     * index falls back to index 0.
     */
    override fun willShowCorrection(progress: Int) {
        if (exerciseFragment?.items?.get(exerciseFragment?.currentIndex ?: 0)?.tatoebaId == null) {
            findViewById<Button>(R.id.creditsButton).alpha = 0f
        } else {
            Handler().postDelayed({
                findViewById<Button>(R.id.creditsButton).alpha = 0f
            }, 250L)
            Handler().postDelayed({
                findViewById<Button>(R.id.creditsButton).alpha = 0f
            }, 2750L)
        }
    }

    override fun exerciseDidFinish(reports: ArrayList<Report>) {

        // sessionManager points back to this activity so the result screen can call restart.
        val resultFragment = ResultFragment.newInstance()

        progressTextView!!.animate().alpha(0f)

        resultFragment.reports = reports
        resultFragment.sessionManager = this
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
        // Commits synchronously and does not throw if the activity state was already saved.
        transaction.replace(R.id.frameLayoutContainer, resultFragment).commitNowAllowingStateLoss()

    }


    /**
     * Offers a rating dialog on the session whose stored sessionCount is exactly 1, when the
     * predictor expects a good rating, and then starts a new run unless one is already starting.
     */
    override fun restart() {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        val willSendGoodRating = UserReviewPredictor.willUserGiveGoodRatingIfSeesSubscription(this)
        val sessionCount = sharedPref.getInt("sessionCount", 0)

        if (willSendGoodRating && sessionCount == 1) {
            val title = String.format(getString(R.string.Are_you_enjoying_Grammatisch), getString(R.string.app_name))
            var playstoreUrl = ""
            // The second assignment overrides this one only for the gramatico flavor; any other
            // flavor keeps the value picked here.
            playstoreUrl = if (BuildConfig.FLAVOR == "grammatisch") {
                "https://play.google.com/store/apps/details?id=com.example.ralnetor"
            } else {
                ""
            }
            playstoreUrl = if (BuildConfig.FLAVOR == "gramatico") {
                "https://play.google.com/store/apps/details?id=com.example.gramatico"
            } else {
                playstoreUrl
            }
            RatingDialog.Builder(this)
                    .threshold(5f)
                    .icon(ResourcesCompat.getDrawable(resources, R.drawable.gicon, this.theme))
                    .title(title)
                    .formHint(getString(R.string.Please_tell_us_how_we_can_improve_the_app))
                    .formSubmitText(getString(R.string.Send))
                    .formCancelText(getString(R.string.Cancel))
                    .negativeButtonText(getString(R.string.Dont_show_again))
                    .positiveButtonText(getString(R.string.Maybe_later))
                    .playstoreUrl(playstoreUrl)
                    .onRatingBarFormSumbit { feedback ->

                        val intent = Intent(Intent.ACTION_SENDTO)
                        intent.data = Uri.parse("mailto:feedback@mail.example?subject=Feedback&body=" + Uri.encode(feedback))
                        startActivity(intent)
                    }.build().show()
        }

        // A second call arriving before the new fragment transaction commits is ignored, so start
        // cannot stack two fragments.
        if (!isRestarting) {
            isRestarting = true
            showStartAd = false

            exerciseCounter++

            start()
        }

    }


    /**
     * Parses the pack's exercise, picks the fragment class that matches its type, fills it with
     * items from ExerciseMixer, swaps it in, and starts loading the next interstitial.
     */
    fun start() {

        val exercise = XMLParser.exercise(this, pack!!.node)
        // This local shadows the field and is copied into it only after the transaction is queued.
        var exerciseFragment: ExerciseFragment? = null
        if (exercise is MultipleChoiceExercise) {
            // We got a multiplechoice exercise
            exerciseFragment = MultipleChoiceExerciseFragment()
        }

        if (exercise is GapsExercise) {
            // We got a gaps exercise
            exerciseFragment = GapsExerciseFragment()
        }

        if (exercise is ConjugationExercise) {
            // We got a conjugation exercise
            exerciseFragment = ConjugationExerciseFragment()
        }

        nOfItems = pack!!.itemsPerSession

        // If the parsed exercise matches none of the three types, the fragment is still null here
        // and the !! throws.
        exerciseFragment!!.items = ExerciseMixer.itemsArrayForExercise(this, exercise!!, pack!!.id, nOfItems)
        exerciseFragment.exercise = exercise
        exerciseFragment.packId = pack!!.id

        progressTextView!!.animate().alpha(1f)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
        // commit is asynchronous, so isRestarting stays true until runOnCommit fires after the
        // fragment is attached.
        transaction.replace(R.id.frameLayoutContainer, exerciseFragment, "exerciseFragment").commit()
        this.exerciseFragment = exerciseFragment
        transaction.runOnCommit { this.isRestarting = false }

        val adRequest = AdRequest
                .Builder()
                .build()

        val adUnitId = when (BuildConfig.FLAVOR) {
            "gramatico" -> "ca-app-pub-0000000000000000/0000000000"
            "grammo" -> ""
            else -> "ca-app-pub-0000000000000000/1111111111"
        }

        // This load is not gated on Plus status, unlike the ones in onCreate and exerciseProgress.
        InterstitialAd.load(this,  adUnitId, adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d("AD", adError.toString())
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d("AD", "Ad was loaded.")
                    mInterstitialAd = interstitialAd
                }
            })
    }

    /**
     * Click target for the credits button; it takes no action.
     */
    fun creditsButtonClick(view: View) {
    }

}
