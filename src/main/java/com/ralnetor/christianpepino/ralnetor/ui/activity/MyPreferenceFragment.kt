/*
 * Settings screen: onCreatePreferences inflates R.xml.preferences during super.onCreate, so the
 * later findPreference calls can find their items. onCreate then attaches click handlers for
 * managing subscriptions in the store, emailing support and opening PurchaseActivity. It also puts
 * the app name into the subscribe title and sets the subscription status from IAPHelper. onResume
 * repeats the status step, so a purchase made on another screen shows on return.
 */
package com.ralnetor.christianpepino.ralnetor.ui.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import com.ralnetor.christianpepino.ralnetor.BuildConfig
import com.ralnetor.christianpepino.ralnetor.PurchaseActivity
import com.ralnetor.christianpepino.ralnetor.R
import com.ralnetor.christianpepino.ralnetor.helpers.IAPHelper

class MyPreferenceFragment : PreferenceFragmentCompat() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // findPreference returns null when the key is missing from the XML, and the matching
        // handler is then not attached.
        val manageSubscriptionsPreference: Preference? = findPreference("manageSubscriptionsButton")
        if (manageSubscriptionsPreference != null) {
            manageSubscriptionsPreference.setOnPreferenceClickListener(object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    // If no app can open the subscriptions page, ActivityNotFoundException is
                    // caught and a toast is shown instead. Returning true marks the click as
                    // handled.
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")))
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(activity, getString(R.string.Unknown_Error), Toast.LENGTH_SHORT).show()
                    }
                    return true
                }
            })
        }
        val contactSupportPreference = findPreference<Preference>("contactSupportButton")
        if (contactSupportPreference != null) {
            contactSupportPreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    try {
                        // ACTION_SENDTO with a mailto URI lets only email apps answer. EXTRA_EMAIL
                        // takes an array of addresses, and the subject depends on the build
                        // flavour.
                        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
                        if (BuildConfig.FLAVOR == "gramatico") {
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Gramático support request - Android")
                        } else {
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Grammatisch support request - Android")
                        }
                        // The chooser asks the user to pick an app each time rather than going to
                        // a default handler.
                        startActivity(Intent.createChooser(emailIntent, "Send Email"))
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(activity, getString(R.string.Unknown_Error), Toast.LENGTH_SHORT).show()
                    }
                    return true
                }
            }
        }
        val subscribePreference = findPreference<Preference>("subscribeButton")
        if (subscribePreference != null) {
            var title = getString(R.string.Get_Grammatisch_Plus)
            // The title resource has a placeholder that String.format fills with the app name.
            title = String.format(title, getString(R.string.app_name))
            subscribePreference.setTitle(title)
        }
        if (subscribePreference != null) {
            subscribePreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    val intent = Intent(context, PurchaseActivity::class.java)
                    startActivity(intent)
                    return true
                }
            }
        }
        val subscriptionStatusPreference = findPreference<Preference>("subscriptionStatus")
        val subscribeButtonPreference = findPreference<Preference>("subscribeButton")
        // requireContext throws if the fragment is not attached, which cannot happen during
        // onCreate.
        val context: Context = requireContext()
        // Plus users get the subscribe item hidden and an Active status; all others get Not
        // active.
        if (IAPHelper.isUserPlus(context)) {
            if (subscribeButtonPreference != null) {
                subscribeButtonPreference.isVisible = false
            }
            if (subscriptionStatusPreference != null) {
                subscriptionStatusPreference.summary = getString(R.string.Active)
            }
        } else subscriptionStatusPreference?.summary = getString(R.string.Not_active)
    }

    override fun onResume() {
        super.onResume()
        val subscriptionStatusPreference = findPreference<Preference>("subscriptionStatus")
        val subscribeButtonPreference = findPreference<Preference>("subscribeButton")
        val context: Context = requireContext()
        // This runs on every resume, so the status follows any change made in PurchaseActivity or
        // the store while this screen was hidden.
        if (IAPHelper.isUserPlus(context)) {
            if (subscribeButtonPreference != null) {
                subscribeButtonPreference.isVisible = false
            }
            subscriptionStatusPreference!!.summary = getString(R.string.Active)
        } else subscriptionStatusPreference?.summary = getString(R.string.Not_active)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // A null rootKey means the root screen, so the whole preferences hierarchy from the XML is
        // inflated.
        setPreferencesFromResource(R.xml.preferences, rootKey)
    }
}
