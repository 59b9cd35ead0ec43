/*
 * Home screen activity: it starts the billing helper, sizes a collapsing header relative to screen
 * height and fades the logo as the app bar collapses, then reads groups and each group's topics
 * through XMLParser and shows the groups in a vertical RecyclerView. Default SharedPreferences
 * hold an onboarding flag and a session counter. Together with the process-wide isAppLaunching
 * flag, these decide whether onboarding, the rating dialog or the purchase screen opens.
 * isAppLaunching is true only until the first onResume of the process, so session counting and the
 * purchase screen happen only in the first onCreate.
 */
package com.ralnetor.christianpepino.ralnetor.ui.activity

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.codemybrainsout.ratingdialog.RatingDialog
import com.google.android.gms.ads.MobileAds
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.ralnetor.christianpepino.ralnetor.BuildConfig
import com.ralnetor.christianpepino.ralnetor.PurchaseActivity
import com.ralnetor.christianpepino.ralnetor.R
import com.ralnetor.christianpepino.ralnetor.data.Adapter.GroupsAdapter
import com.ralnetor.christianpepino.ralnetor.data.Adapter.TopicsAdapter
import com.ralnetor.christianpepino.ralnetor.data.Model.Group
import com.ralnetor.christianpepino.ralnetor.data.Model.Topic
import com.ralnetor.christianpepino.ralnetor.data.Parsing.XMLParser
import com.ralnetor.christianpepino.ralnetor.helpers.IAPHelper
import com.ralnetor.christianpepino.ralnetor.helpers.UserReviewPredictor

import kotlin.math.abs

class MainActivity : AppCompatActivity(), TopicsAdapter.OnTopicClickListener {
    var currentIndex = 0
    val topicsArrayArray = ArrayList<ArrayList<Topic>>()
    var groups = ArrayList<Group>()
    var lastScrollX = 0
    var lastListViewIndex = 0
    /**
     * Set on a topic tap and cleared in onStart, so a second tap before the next screen covers
     * this one opens nothing.
     */
    var isOpeningNextActivity = false
    var handler = Handler()
    var isPressing = false
    var waitingTouchToEnd = false
    val buttons = ArrayList<Button>()
    val buttonXAnchors = ArrayList<Int>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        IAPHelper.setMainContext(this)
        IAPHelper.initializeBillingClient(this)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_main)
        if(supportActionBar!=null) supportActionBar!!.setDisplayShowTitleEnabled(false)

        // Set font for toolbar
        val museoSlabTypeface = Typeface.createFromAsset(assets, "fonts/Museo_Slab_500_2.otf")
        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolBarLayout).setCollapsedTitleTypeface(museoSlabTypeface)
        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolBarLayout).setExpandedTitleTypeface(museoSlabTypeface)



        // Set header height
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // Set height of header and logo (0.416 of the screen height)
        val headerHeight = 0.416 * resources.displayMetrics.heightPixels.toDouble()
        // On a 2000 px tall screen the header is 0.416 × 2000 = 832 px, and the logo gets 832 − 50
        // = 782 px.
        val layoutParams = findViewById<AppBarLayout>(R.id.appBarLayout).getLayoutParams() as CoordinatorLayout.LayoutParams
        layoutParams.height = headerHeight.toInt()
        val logoLayoutParams = findViewById<ImageView>(R.id.logoImageView).getLayoutParams() as CollapsingToolbarLayout.LayoutParams
        logoLayoutParams.height = (headerHeight - 50).toInt()

        // Set top margin of title based on device height
        var deviceHeight = resources.displayMetrics.heightPixels / Resources.getSystem().displayMetrics.density
        // Height is converted to dp and capped at 900, so the margin is at most 900 × 0.3 / 2 + 80
        // = 215 dp. An 800 dp screen gives 200 dp, which becomes 500 px at density 2.5.
        if (deviceHeight > 900f) deviceHeight = 900f
        val titleMarginTopDp = deviceHeight * 0.3 / 2 + 80
        val density = Resources.getSystem().displayMetrics.density
        val pixels = (titleMarginTopDp * density).toInt()
        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolBarLayout).setExpandedTitleMarginTop(pixels)
        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            Log.d("HOME", "paramentro 1: " + abs(verticalOffset))
            Log.d("HOME", "paramentro 2: " + appBarLayout.totalScrollRange)
            // Alpha falls linearly from 1 when expanded to 0 when collapsed: with a scroll range
            // of 400 and an offset of −100 it is 300 / 400 = 0.75. The equality branch also
            // catches a range of 0, so the division is never reached with a zero divisor.
            val currentOffset = abs(verticalOffset).toFloat()
            val totalOffset = appBarLayout.totalScrollRange.toFloat()
            if (currentOffset == totalOffset) {
                findViewById<ImageView>(R.id.logoImageView).alpha = 0f
            } else {
                findViewById<ImageView>(R.id.logoImageView).alpha = (totalOffset - currentOffset) / totalOffset
            }
        })

        // Topics and groups
        groups = XMLParser.groups(this)
        // One topic list per group is added in group order, so topicsArrayArray[i] belongs to
        // groups[i].
        for (group in groups) {
            val topics = XMLParser.topics(this, group.node)
            topicsArrayArray.add(topics)
        }
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = GroupsAdapter(groups, this, this)
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false


        // Get first-time flag and session count from preferences
        val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Plus users are never treated as first-time, so they skip onboarding and the flag is not
        // written for them.
        val isFirstTime =
            (!preferences.getBoolean("onboardingSeen", false)) && IAPHelper.isUserPlus(this) == false
        val sessionCount = preferences.getInt("sessionCount", 0)

        // Start onboarding if it's user's first time using the app
        if (isFirstTime) {
            startActivity(Intent(this, OnboardingActivity::class.java))
            // commit writes synchronously, so the flag is stored right after onboarding starts and
            // later launches skip it.
            preferences.edit().putBoolean("onboardingSeen", true).commit()
        }

        // If a new session has started, increment session counter
        if (isAppLaunching) {
            // The local sessionCount keeps the value read before this increment: on the first
            // launch the stored 0 becomes 1 while the local value stays 0, and the purchase check
            // below uses the local value.
            preferences.edit().putInt("sessionCount", sessionCount + 1).commit()
        }

        // Initialize ads
        MobileAds.initialize(this) { initializationStatus -> }

        // App review
        if (UserReviewPredictor.willUserGiveGoodRatingIfSeesSubscription(this)) {
            var reviewTitle = getString(R.string.Are_you_enjoying_Grammatisch)
            reviewTitle = String.format(reviewTitle, getString(R.string.app_name))
            var url = ""
            if (BuildConfig.FLAVOR == "grammatisch") url = "https://play.google.com/store/apps/details?id=com.example.ralnetor.grammatisch"
            if (BuildConfig.FLAVOR == "gramatico") url = "https://play.google.com/store/apps/details?id=com.example.ralnetor.gramatico"
            if (BuildConfig.FLAVOR == "grammo") url = "https://play.google.com/store/apps/details?id=com.example.ralnetor.grammo"
            // The dialog sends only a 5-star rating to the store URL; lower ratings open the
            // feedback form, whose text goes out through the mailto callback. Its session count of
            // 2 is kept by the dialog library itself, apart from the sessionCount preference. With
            // an unlisted flavour the URL stays empty.
            RatingDialog.Builder(this)
                .threshold(5f)
                .session(2)
                .icon(ResourcesCompat.getDrawable(resources, R.drawable.gicon, theme))
                .title(reviewTitle)
                .formHint(getString(R.string.Please_tell_us_how_we_can_improve_the_app))
                .formSubmitText(getString(R.string.Send))
                .formCancelText(getString(R.string.Cancel))
                .negativeButtonText(getString(R.string.Dont_show_again))
                .positiveButtonText(getString(R.string.Maybe_later))
                .playstoreUrl(url)
                .onRatingBarFormSumbit { feedback ->
                    val intent = Intent(Intent.ACTION_SENDTO)
                    // Uri.encode keeps spaces, & and other characters in the feedback from
                    // breaking the mailto query.
                    intent.setData(Uri.parse("mailto:feedback@app.example?subject=Feedback&body=" + Uri.encode(feedback)))
                    startActivity(intent)
                }.build().show()
        }

        // Show the purchase screen from the second launch on
        val adShownPreference = preferences.getBoolean("grammoad_shown", false)
        // Because the local sessionCount is the pre-increment value, this first passes on the
        // third launch (local 2). It passes only in the first onCreate of a process, and only for
        // users who are not Plus.
        if (sessionCount > 1
            && isAppLaunching
            && "gramatico" != "grammo"
            && IAPHelper.isUserPlus(this) == false
        ) {
            startActivity(Intent(this, PurchaseActivity::class.java))
        }
    }

    override fun onStart() {
        super.onStart()
        isOpeningNextActivity = false
    }

    override fun onResume() {
        super.onResume()
        // isAppLaunching lives in the companion object for the whole process. Clearing it at the
        // first resume keeps recreated instances, such as after a rotation, from counting a
        // session or opening the purchase screen again.
        isAppLaunching = false
    }

    override fun onRestart() {
        super.onRestart()
        // Rebinds all rows after another screen was on top, so the list shows whatever changed
        // meanwhile.
        if (findViewById<RecyclerView>(R.id.recyclerView).adapter != null) {
            findViewById<RecyclerView>(R.id.recyclerView).adapter!!.notifyDataSetChanged()
        }
    }

    fun onSettingsClick(button: View) {
        val intent = Intent(this, PreferencesActivity::class.java)
        startActivity(intent)
    }

    override fun onTopicClick(topic: Topic, itemView: View) {
        // Ignores further taps until onStart clears the flag, so quick repeated taps start only
        // one TopicActivity.
        if (!isOpeningNextActivity) {
            isOpeningNextActivity = true
            val intent = Intent(this, TopicActivity::class.java)
            intent.putExtra("topicId", topic.id)
            startActivity(intent)
        }
    }

    companion object {
        var isAppLaunching = true
    }
}
