/*
 * Shows one topic and its packs, and routes a tap on a pack either to the purchase screen or to an
 * exercise session. onCreate reads the topicId extra, loads the topic and its packs through
 * XMLParser, and fills the header and the PackAdapter list. onResume then sums progress over those
 * same packs from the database off the main thread, logs a screen view, and loads an interstitial
 * ad. The load result is kept in mInterstitialAd for the next pack tap. isOpeningNextActivity
 * blocks repeat taps until onStart clears it.
 */
package com.ralnetor.christianpepino.ralnetor.ui.activity

import android.content.Intent
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.ralnetor.christianpepino.ralnetor.BuildConfig
import com.ralnetor.christianpepino.ralnetor.RalneTorApplication
import com.ralnetor.christianpepino.ralnetor.PurchaseActivity
import com.ralnetor.christianpepino.ralnetor.R
import com.ralnetor.christianpepino.ralnetor.data.Adapter.PackAdapter
import com.ralnetor.christianpepino.ralnetor.data.Model.Pack
import com.ralnetor.christianpepino.ralnetor.data.Model.Topic
import com.ralnetor.christianpepino.ralnetor.data.Parsing.XMLParser
import com.ralnetor.christianpepino.ralnetor.helpers.IAPHelper

class TopicActivity : AppCompatActivity(){

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Packs of the topic, set once in onCreate. onResume iterates it with !!, relying on onCreate
     * having run first.
     */
    var packs: ArrayList<Pack>? = null
    var topic: Topic? = null
    /**
     * Guards the list against launching twice from rapid taps. It is set on the first tap and
     * cleared in onStart when this screen is shown again.
     */
    var isOpeningNextActivity = false
    /**
     * Holds the last successfully loaded interstitial, or null after a failed load. The pack tap
     * checks it to decide whether to pass showStartAd.
     */
    var mInterstitialAd: InterstitialAd? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic)
        // The extra is required: a missing topicId throws at the !!.
        val topicId: String = intent.getStringExtra("topicId")!!
        firebaseAnalytics = Firebase.analytics
        topic = XMLParser.topicWithId(topicId, this)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val topicTextView = findViewById<TextView>(R.id.topicTextView)
        val topicDescriptionTextView = findViewById<TextView>(R.id.topicDescriptionTextView)
        val topicBgImageView = findViewById<ImageView>(R.id.topicBgImageView)
        with(topicBgImageView) {
            // The image name is turned into a resource id at runtime; the drawable/ prefix inside
            // the name supplies the resource type.
            this.setImageResource(this@TopicActivity.resources.getIdentifier("drawable/" + topic!!.imageName, "image", packageName))
        }
        val font = Typeface.createFromAsset(assets, "fonts/Museo_Slab_500_2.otf")
        topicTextView.typeface = font
        (findViewById<Button>(R.id.learnButton)).typeface = font
        topicTextView.text = topic?.name
        // description holds a string resource name rather than text, so it is resolved to an id
        // and then to the localized string.
        topicDescriptionTextView.text = getString(resources.getIdentifier(topic!!.description, "string", packageName))
        packs = XMLParser.packs(topic!!.node)
        val packsClone = packs
        val adapter = PackAdapter(this, packs!!)
        val topicsListView: ListView = findViewById(R.id.topicsListView)
        topicsListView.adapter = adapter
        topicsListView.setOnItemClickListener() { _: AdapterView<*>, _: View, position: Int, _: Long ->
            if (!isOpeningNextActivity) {
                isOpeningNextActivity = true
                val pack = packsClone!![position]
                val intent: Intent
                // Purchasable packs need Plus. Without it, the tap opens PurchaseActivity and no
                // packId is passed.
                if (pack.purchasable && !IAPHelper.isUserPlus(this)) {
                    val intent = Intent(this, PurchaseActivity::class.java)
                    startActivity(intent)
                } else {
                    intent = Intent(this, ExerciseSessionActivity::class.java)
                    intent.putExtra("packId", pack.id)
                    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
                    val sessionCount = prefs.getInt("sessionCount", 0)
                    // The ad branch applies only to non-Plus users of the app named Grammatisch
                    // after more than 3 sessions: sessionCount 4 qualifies, 3 does not. When no
                    // interstitial has loaded, the session activity is told through showStartAd to
                    // show its own start ad.
                    if (!IAPHelper.isUserPlus(this) && getString(R.string.app_name) == "Grammatisch" && sessionCount > 3) {
                        if (mInterstitialAd != null) {
                            Handler().postDelayed({
                                runOnUiThread {
                                }
                            }, 1600)
                        } else {
                            intent.putExtra("showStartAd",true)
                        }
                    }
                    startActivity(intent)
                }
            }

        }
        (findViewById<Button>(R.id.learnButton)).alpha = 1.0f

        (findViewById<Button>(R.id.learnButton)).setOnTouchListener { layout, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                layout.alpha = 0.7f
            } else if (motionEvent.action == MotionEvent.ACTION_UP) {
                layout.alpha = 1.0f
            }
            // Returning false leaves the event unconsumed, so the button's normal click handling
            // still runs after the alpha change.
            false
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.setDisplayShowTitleEnabled(false);
    }

    override fun onStart() {
        super.onStart()
        // Clears the tap guard each time the activity becomes visible again, such as after coming
        // back from an exercise or purchase screen.
        isOpeningNextActivity = false
    }

    override fun onResume() {
        super.onResume()
        var nDoneTasks = 0
        var nTasks = 0
        // Shows 0 of 0 until the background count finishes.
        findViewById<TextView>(R.id.progressTextView).text =  "0 " + getString (R.string.of) +  " 0 " + getString(R.string.solved)
        // Database reads run off the main thread, and the totals are sums over all packs. For
        // example, packs of 10 and 5 items with 3 and 0 unique correct answers give 3 of 15, which
        // is posted back through runOnUiThread.
        AsyncTask.execute {
            val database = RalneTorApplication.database
            for(pack in packs!!) {
                nDoneTasks +=  database!!.userAnswerDao().getUniqueCorrectAnswerCountForPack(pack.id)
                nTasks += pack.nOfItems
            }
            runOnUiThread {
                findViewById<TextView>(R.id.progressTextView).text =  nDoneTasks.toString() +  " " + getString (R.string.of) +  " " +nTasks.toString()  + " " + getString(R.string.solved)
            }
        }

        if (topic != null) {
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
                param(FirebaseAnalytics.Param.SCREEN_NAME, topic!!.name)
                param(FirebaseAnalytics.Param.SCREEN_CLASS, "TopicActivity")
            }
        }

        val adRequest = AdRequest.Builder().build()
        // The ad unit id is chosen per build flavor. A new load starts on every resume and
        // replaces mInterstitialAd when it completes.
        val adUnitId =
            if (BuildConfig.FLAVOR == "gramatico") "YOUR_GRAMATICO_INTERSTITIAL_AD_UNIT_ID"
            else if(BuildConfig.FLAVOR == "grammo") "" else
                "YOUR_INTERSTITIAL_AD_UNIT_ID"
        InterstitialAd.load(this,adUnitId ,adRequest,object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d("AD", adError.toString())
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d("AD", "Ad was loaded.")
                    mInterstitialAd = interstitialAd
                }
            })

        // Forces the pack rows to be redrawn from the adapter on each resume.
        findViewById<ListView>(R.id.topicsListView).invalidateViews()
    }

    /**
     * Opens the lesson tied to this topic through its lessonId; topic must already be set by
     * onCreate.
     */
    fun onLessonButtonCLick(view: View) {
        val intent: Intent = Intent(this, LessonActivity::class.java)
        intent.putExtra("lessonId", topic!!.lessonId)
        startActivity(intent)
    }
}
