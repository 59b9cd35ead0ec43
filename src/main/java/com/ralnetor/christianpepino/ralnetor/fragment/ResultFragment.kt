/*
 * Shows an exercise session's reports in a list and shows an interstitial ad. onCreateView gives
 * reports and sessionManager to a ResultAdapter. The adapter is attached to the list for the
 * grammo flavor, and for other flavors only when the installer check reports the Google Play
 * Store. onStart loads an interstitial for the ad unit id picked by flavor and shows it as soon as
 * it loads, unless the user is Plus. The host must implement OnFragmentInteractionListener, or
 * onAttach throws.
 */
package com.ralnetor.christianpepino.ralnetor.fragment

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.ralnetor.christianpepino.ralnetor.BuildConfig
import com.ralnetor.christianpepino.ralnetor.R
import com.ralnetor.christianpepino.ralnetor.data.Adapter.ResultAdapter
import com.ralnetor.christianpepino.ralnetor.data.Model.Report
import com.ralnetor.christianpepino.ralnetor.helpers.IAPHelper
import com.mukesh.tamperdetector.Installer
import com.mukesh.tamperdetector.verifyInstaller

/**
 * A simple [Fragment] subclass.
 * Use the [ResultFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class ResultFragment : Fragment() {
    /**
     * Host callback, held only between onAttach and onDetach.
     */
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Holds the last loaded ad, and is reset to null when a load fails.
     */
    private var mInterstitialAd: InterstitialAd? = null

    /**
     * Passed to the adapter in onCreateView, so it must be assigned before the view is created to
     * take effect.
     */
    var sessionManager: ExerciseFragment.ExerciseManager? = null
    lateinit var resultTextView: TextView
    var reports = ArrayList<Report>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_result, container, false)

        for ((i, _ ) in reports.withIndex()) {
            var report = reports[i]
            if (report.isCorrect) {

            } else {

            }
        }
        // The adapter shares this reports list and takes sessionManager as it is at this moment.
        // context!! relies on onCreateView running only while the fragment is attached.
        val listAdapter = ResultAdapter(context!!, reports)
        listAdapter.sessionManager = sessionManager
        val listView = view.findViewById<ListView>(R.id.resultListView)

        if (BuildConfig.FLAVOR == "grammo") {
            listView.adapter = listAdapter
        } else {
            // Allow GooglePlay only
            activity?.let {
                // verifyInstaller can return null. Like false, that leaves the list without an
                // adapter, so it shows no rows.
                val fromPlayStore = it.verifyInstaller(Installer.GOOGLE_PLAY_STORE)

                if (fromPlayStore != null) {
                    if (fromPlayStore) {
                        listView.adapter = listAdapter

                    }
                }
            }

        }

        return view

    }

    /**
     * Forwards a Uri to the host and does nothing while the fragment is detached.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }



    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement the listener throws.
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


    override fun onStart() {
        super.onStart()

        val adRequest = AdRequest.Builder().build()
        if (context == null) {
            return
        }

        // The ad unit id is picked by build flavor: gramatico, grammo and all other flavors each
        // get their own value.
        var adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/AAAAAAAAAA"

        if (BuildConfig.FLAVOR == "gramatico") {
            adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/AAAAAAAAAA"
        } else if (BuildConfig.FLAVOR == "grammo") {
            adUnitId = ""
        } else {
            adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/BBBBBBBBBB"

        }

        // The load is asynchronous, and each onStart starts a new one, so coming back to the
        // fragment can show another ad.
        InterstitialAd.load(
            context!!,
            adUnitId,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    // A fragment left before the ad arrived shows nothing; onStart loads a new one.
                    val host = context ?: return
                    if (!IAPHelper.isUserPlus(host)) {
                        // Non-Plus users see the ad as soon as it loads; the host context is cast
                        // to Activity to show it.
                        mInterstitialAd!!.show(host as Activity)
                    }
                }
            }
        )
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        @JvmStatic
        fun newInstance(): ResultFragment {
            val fragment = ResultFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
