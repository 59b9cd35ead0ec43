package com.ralnetor.christianpepino.ralnetor.ui.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.ralnetor.christianpepino.ralnetor.BuildConfig
import com.ralnetor.christianpepino.ralnetor.R
import com.ralnetor.christianpepino.ralnetor.data.Parsing.XMLParser
import com.ralnetor.christianpepino.ralnetor.helpers.IAPHelper

class LessonActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lesson)
        setSupportActionBar(findViewById(R.id.toolbar))
        var html = ""
        // Callers must pass a "lessonId" string extra; without it the `!!` throws before anything
        // is shown.
        val lessonId = intent.getStringExtra("lessonId")!!
        val lesson = XMLParser.lessonWithId(lessonId, this)
        val langKey = resources.getString(R.string.lang)
        // The app flavour decides the fallback language
        if (BuildConfig.FLAVOR == "grammo") {
            html = XMLParser.css() + lesson!!.html.getValue(if (lesson.html.containsKey(langKey)) langKey else "en")
        }
        if (BuildConfig.FLAVOR == "grammatisch") {
            html = XMLParser.css() + lesson!!.html.getValue(if (lesson.html.containsKey(langKey)) langKey else "de")
        }
        // Uses the lesson text for the resource language when present, else the Spanish text;
        // getValue throws if neither key is in the map.
        if (BuildConfig.FLAVOR == "gramatico") {
            html = XMLParser.css() + lesson!!.html.getValue(if (lesson.html.containsKey(langKey)) langKey else "es")
        }
        val lessonWebView = findViewById<WebView>(R.id.lessonWebView)
        // The stylesheet is prepended to the markup, so the page carries its own styling and needs
        // no base URL.
        lessonWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)

        // Load interstitial ad
        val adRequest: AdRequest = AdRequest.Builder().build()
        var interstitialAdUnitId = ""
        // The ad unit is chosen by the flavour, as the fallback language is.
        if (BuildConfig.FLAVOR == "gramatico") interstitialAdUnitId = "ca-app-pub-0000000000000000/0000000000"
        else if (BuildConfig.FLAVOR != "grammo") interstitialAdUnitId = "ca-app-pub-0000000000000000/1111111111"
        InterstitialAd.load(this, interstitialAdUnitId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(loadedAd: InterstitialAd) {
                // Every user gets an ad request, but Plus status is checked only once the ad
                // arrives, and Plus users never see it. Nor does a user who has closed the lesson.
                if (!isFinishing && IAPHelper.isUserPlus(this@LessonActivity) == false) {
                    loadedAd.show(this@LessonActivity)
                }
            }
        })
    }

    fun onCloseListener(view: View) {
        finish()
    }
}
