/*
 * Subscription paywall built on Google Play Billing. onAttach creates a BillingClient, and a
 * successful setup calls querySkuDetails. The answer comes back in onProductDetailsResponse, which
 * sorts the products into three slots stored in products, and refreshContentForProducts labels the
 * plan buttons from them. selectedProduct indexes both products and buttons: the plan buttons and
 * the coupon dialog change it, selectPlanButtonAtIndex redraws the selection and terms text, and
 * purchase starts checkout for that slot. Results return through purchasesUpdateListener to
 * handlePurchase, which records and acknowledges each purchase through IAPHelper.
 */
package com.ralnetor.christianpepino.ralnetor.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.ralnetor.christianpepino.ralnetor.BuildConfig
import com.ralnetor.christianpepino.ralnetor.R
import com.ralnetor.christianpepino.ralnetor.data.Parsing.XMLParser
import com.ralnetor.christianpepino.ralnetor.helpers.IAPHelper

import kotlinx.coroutines.launch

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class PurchaseFragment : Fragment(), ProductDetailsResponseListener {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Created in onAttach and ended in onDestroyView; every billing call goes through it.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Stays null until product details arrive. After the normal query it holds three slots
     * (monthly, yearly, semiannual) with null where no product matched; after a coupon it holds
     * only the matching product. purchase and refreshTermsTextView both index it with
     * selectedProduct.
     */
    private var products: List<ProductDetails?>? = null
    /**
     * The three plan buttons in slot order. They are assigned near the end of onCreateView, so
     * onStart and refreshContentForProducts depend on that having run.
     */
    lateinit var buttons: Array<Button>

    /**
     * When true, querySkuDetails asks only for the monthly product and the first two plan buttons
     * are hidden. Nothing in this class sets it to true.
     */
    private var shouldShowOnlyMonthlyPlan: Boolean = false

    /**
     * Index into products and buttons. It starts at 1, which is the yearly slot once
     * onProductDetailsResponse has sorted the products.
     */
    private var selectedProduct = 1

    /**
     * Lowercased offer tag from the coupon dialog. When it is non-empty, purchase uses the offer
     * that carries this tag instead of the product's first offer.
     */
    private var couponCode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_purchase, container, false)
        val subscribeText2TextView = view.findViewById<TextView>(R.id.subscribeTextView2)

        // Format the string with the variable value
        val string1 = getString(R.string.SubscribeText2)
        // The subscribe text first shows the count 1000, and the background task below replaces it
        // with the real item count.
        val formattedString1 = String.format(string1, "1000")
        subscribeText2TextView.text = formattedString1

        // XMLParser.totalItemCount runs off the main thread through AsyncTask. The result is
        // posted back with runOnUiThread, and isAdded skips the update if the fragment was removed
        // in the meantime.
        AsyncTask.execute {
            if (activity == null) {
                return@execute
            }
            val total = XMLParser.totalItemCount(requireActivity())

            (activity as? Activity)?.runOnUiThread {
                if (isAdded) {
                    val subscribeText2TextView = view.findViewById<TextView>(R.id.subscribeTextView2)

                    // Format the string with the variable value
                    val string1 = getString(R.string.SubscribeText2)
                    // The computed total fills the same SubscribeText2 format argument; for
                    // example, a total of 2232 is inserted as "2232".
                    val formattedString1 = String.format(string1, total.toString())
                    subscribeText2TextView.text = formattedString1
                }

            }

        }


        // Each of these two flavors gets its own product name in the title; other flavors keep the
        // layout's text.
        if (BuildConfig.FLAVOR == "gramatico") {
            val textView = view.findViewById<TextView>(R.id.textView3)
            textView.text = "Gramático Plus"
        }

        if (BuildConfig.FLAVOR == "grammatisch") {
            val textView = view.findViewById<TextView>(R.id.textView3)
            textView.text = "Grammatisch Plus"
        }


        // Each plan button stores its slot index (0 monthly, 1 yearly, 2 semiannual after sorting)
        // before redrawing, because selectPlanButtonAtIndex and purchase read selectedProduct.
        val planButton1 = view.findViewById<Button>(R.id.planButton1).setOnClickListener {
            selectedProduct = 0
            selectPlanButtonAtIndex(0)
        }

        val planButton2 = view.findViewById<Button>(R.id.planButton2).setOnClickListener {
            selectedProduct = 1
            selectPlanButtonAtIndex(1)
        }

        val planButton3 = view.findViewById<Button>(R.id.planButton3).setOnClickListener {
            selectedProduct = 2
            selectPlanButtonAtIndex(2)
        }

        // The first quit shows an alert that offers the trial or the limited version. Later quits,
        // once purchaseAlertSeen is stored, close the activity directly.
        val quitButton = view.findViewById<Button>(R.id.quitButton).setOnClickListener {
            val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val hasSeenPurchaseAlert = prefs.getBoolean("purchaseAlertSeen", false)

            if (!hasSeenPurchaseAlert) {
                val alert = AlertDialog.Builder(requireContext())
                alert.setTitle(R.string.Use_limited_version)
                alert.setMessage(R.string.By_not_subscribing_you_will_use_the_limited_version_subscribe)
                // Starts checkout for whichever plan is currently selected.
                alert.setPositiveButton(R.string.Free_7_Day_Trial) {_, _ ->
                    purchase()
                }
                alert.setNegativeButton(R.string.Use_limited_version_2) { _, _ ->
                    activity?.finish()
                }

                val alertDialog = alert.create()
                alertDialog.show()

                // The flag is written as soon as the dialog is shown, whichever button the user
                // picks, so the alert appears only once until the preferences are cleared. commit
                // writes synchronously.
                prefs.edit().putBoolean("purchaseAlertSeen", true).commit()
            } else {
                activity?.finish()
            }
        }

        val terms = view.findViewById<Button>(R.id.termsbutton).setOnClickListener {
            val url = "https://app-terms.example/terms-of-use-android/"
            // ACTION_VIEW hands the URL to whatever app handles web links; startActivity throws
            // ActivityNotFoundException when no app does.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }

        val PrivacyButton = view.findViewById<Button>(R.id.privacyButton).setOnClickListener {
            val url = getString(R.string.PrivacyPolicyURL)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }

        // Coupon dialog. The entered text is lowercased and matched against the offer tags of the
        // loaded products. On a match, products becomes that single product, the tag is
        // remembered, slot 0 is selected and the screen is relabeled for that offer. Without a
        // match only a toast is shown.
        val couponButton = view.findViewById<Button>(R.id.couponButton).setOnClickListener {
            val builder = android.app.AlertDialog.Builder(activity)
            builder.setTitle(getString(R.string.Enter_Coupon))
            val input = EditText(activity)
            input.hint = getString(R.string.Coupon_Code)
            input.inputType = InputType.TYPE_CLASS_TEXT

            builder.setView(input)
            builder.setPositiveButton("Ok") { _, _ ->
                val couponCode = input.text.toString().lowercase()
                val productDetails = productDetailsForSubscriptionOfferTag(couponCode)

                if (productDetails != null) {
                    products = listOf(productDetails)
                    // The qualifier is needed because the local couponCode shadows the field that
                    // purchase reads.
                    this.couponCode = couponCode
                    selectedProduct = 0

                    refreshContentForProducts(products, couponCode)
                    Toast.makeText(activity, getString(R.string.Offer_activated), Toast.LENGTH_SHORT).show()

                } else {
                    Toast.makeText(activity, getString(R.string.Invalid_coupon_code), Toast.LENGTH_SHORT).show()

                }
            }
            builder.setNegativeButton(getString(R.string.Cancel)) { dialog, _ ->
                dialog.cancel()
            }


            builder.show()
        }

        val purchase = view.findViewById<Button>(R.id.purchaseButton).setOnClickListener {
            purchase()
        }

        buttons = arrayOf(view.findViewById(R.id.planButton1), view.findViewById(R.id.planButton2), view.findViewById(R.id.planButton3))
        var height = 0
        // Cutout insets exist only from API 28. On older devices, or when there is no cutout,
        // height stays 0 and the margins below are left unchanged.
        if (Build.VERSION.SDK_INT >= 28) {
            val cutout = activity?.window?.decorView?.rootWindowInsets?.displayCutout
            if (cutout != null) {
                height = cutout.safeInsetTop
            }
        }


        if (height > 0) {
            val activity = this.activity
            val scale = activity?.resources?.displayMetrics?.density

            var params = view.findViewById<Button>(R.id.quitButton).layoutParams as ConstraintLayout.LayoutParams

            // Moves the quit button down by the cutout height plus 15 times the density truncated
            // to an integer. For example, density 2.75 truncates to 2, so a 100 px cutout gives a
            // top margin of 15 * 2 + 100 = 130 px.
            params.setMargins(params.leftMargin, 15 * scale?.toInt()!! + height, params.rightMargin, params.bottomMargin)
            view.findViewById<Button>(R.id.quitButton).layoutParams = params

            params = view.findViewById<LinearLayout>(R.id.linearLayout4).layoutParams as ConstraintLayout.LayoutParams

            // Applies the same offset to linearLayout4 with 38 density units; with the numbers
            // above, 100 + 38 * 2 = 176 px.
            params.setMargins(params.leftMargin, height + 38 * scale?.toInt()!!, params.rightMargin, params.bottomMargin)
            view.findViewById<LinearLayout>(R.id.linearLayout4).layoutParams = params
        }

        return view
    }

    override fun onStart(){
        super.onStart()

        val context = requireContext()
        val isPlusUser = IAPHelper.isUserPlus(context)

        // finish() does not return from this method, so the rest of onStart still runs for a Plus
        // user.
        if (isPlusUser == true) {
            activity?.finish()
        }

        // Monthly-only mode hides the first two plans, removes the third button's background and
        // clears every selection circle.
        if (shouldShowOnlyMonthlyPlan) {
            buttons[0].visibility = View.INVISIBLE
            buttons[1].visibility = View.INVISIBLE

            requireView().findViewById<Button>(R.id.planButton3).setBackgroundResource(0)
            requireView().findViewById<ImageView>(R.id.planButton1SelectionImage).setImageResource(0)

            requireView().findViewById<ImageView>(R.id.planButton2SelectionImage).setImageResource(0)
            requireView().findViewById<ImageView>(R.id.planButton3SelectionImage).setImageResource(0)
        }

        // Reapplies the stored selection, which also rebuilds the terms text when products is
        // loaded.
        selectPlanButtonAtIndex(selectedProduct)

        view?.findViewById<TextView>(R.id.subscribeTextView2)?.let {
            val string1 = getString(R.string.SubscribeText2)
            val formattedString1 = String.format(string1, "2232")
            it.text = formattedString1
        }

        // Repeats the item count refresh from onCreateView each time the fragment starts. The
        // view?. calls skip the update if the view no longer exists when the result arrives.
        AsyncTask.execute {
            if (activity == null) {
                return@execute
            }
            val total = XMLParser.totalItemCount(requireActivity())

            (activity as? Activity)?.runOnUiThread {
                view?.findViewById<TextView>(R.id.subscribeTextView2)?.let {
                    val string1 = getString(R.string.SubscribeText2)
                    val formattedString1 = String.format(string1, total.toString())
                    it.text = formattedString1
                }
            }

        }


    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Setup Billing Lifecycle

        billingClient = BillingClient.newBuilder(requireContext())
            .setListener(purchasesUpdateListener)
            .enablePendingPurchases()
            .build()

        // The connection is asynchronous: product details are queried only after setup reports OK,
        // and a later disconnect triggers nothing.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Applies the same notch margins as onCreateView for a given height, using the current view;
     * requireView throws if there is no view yet.
     */
    fun fixNotchLayout(notchHeight: Int) {
        val activity = this.activity
        val scale = activity?.resources?.displayMetrics?.density

        var params = requireView().findViewById<Button>(R.id.quitButton).layoutParams as ConstraintLayout.LayoutParams

        params.setMargins(params.leftMargin, 15 * scale?.toInt()!! + notchHeight, params.rightMargin, params.bottomMargin)
        requireView().findViewById<Button>(R.id.quitButton).layoutParams = params

        params = requireView().findViewById<LinearLayout>(R.id.linearLayout4).layoutParams as ConstraintLayout.LayoutParams

        params.setMargins(params.leftMargin, notchHeight + 38 * scale?.toInt()!!, params.rightMargin, params.bottomMargin)
        requireView().findViewById<LinearLayout>(R.id.linearLayout4).layoutParams = params
    }

    /**
     * Always asks for the monthly subscription, and also for the yearly and semiannual ones unless
     * in monthly-only mode. Because this fragment is the listener, the answer arrives in
     * onProductDetailsResponse.
     */
    fun querySkuDetails() {
        val productList = ArrayList<QueryProductDetailsParams.Product>()
        val monthlyProductModel = QueryProductDetailsParams.Product.newBuilder().setProductId(IAPHelper.MONTHLY_SKU).setProductType(BillingClient.ProductType.SUBS).build()
        productList.add(monthlyProductModel)
        if (!shouldShowOnlyMonthlyPlan) {
            // Yearly
            val yearlyProductModel = QueryProductDetailsParams.Product.newBuilder().setProductId(IAPHelper.YEARLY_SKU).setProductType(BillingClient.ProductType.SUBS).build()
            productList.add(yearlyProductModel)
            // Semiannual
            val semiYearlyProductModel = QueryProductDetailsParams.Product.newBuilder().setProductId(IAPHelper.SEMESTERLY_SKU).setProductType(BillingClient.ProductType.SUBS).build()
            productList.add(semiYearlyProductModel)
        }

        val params = QueryProductDetailsParams.newBuilder().setProductList(productList)
        Log.i("TAG", "queryProductDetailsAsync")

        billingClient.queryProductDetailsAsync(params.build(), this)

    }

    /**
     * Labels the plan buttons from product details and returns early when the list or the context
     * is null. With more than one product and not in monthly-only mode, each buttons[i] is labeled
     * from products[i]. Otherwise the first product is treated as a coupon product: the offer
     * tagged offerTag drives the third button, the purchase button and the terms text, and the
     * first two buttons are hidden.
     */
    fun refreshContentForProducts(productDetails: List<ProductDetails?>?, offerTag: String?) {
        // When an offer tag is specified, only this product will be in the list

        if (productDetails == null || context == null) return

        if (productDetails.size > 0) {
            if (productDetails.size > 1 && !shouldShowOnlyMonthlyPlan) {
                for (i in 0..(productDetails.size - 1)) {
                    val button = buttons[i]
                    val product = productDetails[i]

                    // billingPeriod is an ISO 8601 duration taken from the last pricing phase of
                    // the first offer. P1M, P3M, P6M and P1Y give 1, 3, 6 and 12 months; any other
                    // period leaves the button text as it was. For example, P6M at €9.99 gives "6
                    // <Months> <f_or> €9.99".
                    if (product?.subscriptionOfferDetails!!.first().pricingPhases.pricingPhaseList.last().billingPeriod == "P1M") {
                        button.text = "1 ${getString(R.string.Month)} ${getString(R.string.f_or)} ${product.subscriptionOfferDetails!!.first().pricingPhases.pricingPhaseList.last().formattedPrice}"
                    }

                    if (product?.subscriptionOfferDetails!!.first().pricingPhases.pricingPhaseList.last().billingPeriod == "P6M") {
                        button.text = "6 ${getString(R.string.Months)} ${getString(R.string.f_or)} ${product.subscriptionOfferDetails!!.first().pricingPhases.pricingPhaseList.last().formattedPrice}"
                    }

                    if (product?.subscriptionOfferDetails!!.first().pricingPhases.pricingPhaseList.last().billingPeriod == "P3M") {
                        button.text = "3 ${getString(R.string.Months)} ${getString(R.string.f_or)} ${product.subscriptionOfferDetails!!.first().pricingPhases.pricingPhaseList.last().formattedPrice}"
                    }
                    if (product?.subscriptionOfferDetails!!.first().pricingPhases.pricingPhaseList.last().billingPeriod == "P1Y") {
                        button.text = "12 ${getString(R.string.Months)} ${getString(R.string.f_or)} ${product.subscriptionOfferDetails!!.first().pricingPhases.pricingPhaseList.last().formattedPrice}"
                    }
                }

                refreshTermsTextView()

            } else {
                // 1. choose a product
                val product = productDetails[0]
                var offer : ProductDetails.SubscriptionOfferDetails? = null

                // If several offers carry the same tag, the last one in the list wins.
                offerTag?.let {
                    for(offerDetails in product!!.subscriptionOfferDetails!!) {
                        for (packageOfferTag in offerDetails.offerTags) {
                            if (packageOfferTag == it) {
                                offer = offerDetails
                            }
                        }
                    }
                }

                // 2. take the pricing phases of the chosen offer
                val pricingPhases = offer?.pricingPhases?.pricingPhaseList!!

                var freeTrialPluralizedPeriod: String
                var freeTrialPeriodTime: Int
                var subscriptionPluralizedPeriod: String

                // Each phase is split into a unit (the last character of billingPeriod) and a
                // count (the single character after P). For example, phases P1W, P1M and P1Y give
                // periods [W, M, Y] and time [1, 1, 1].
                val periods = pricingPhases.map  { it.billingPeriod.last().toString() }
                val time = pricingPhases.map { it.billingPeriod[1].toString().toInt() }
                val amounts = pricingPhases.map { it.priceAmountMicros }
                val units = pricingPhases.map { it.formattedPrice }

                // These three strings start empty, so parts that no branch fills add nothing to
                // the terms text.
                var freeTrialString : String = ""

                var introductoryOffer : String = ""

                var thenOffer : String = ""

                // A first phase priced at 0 micros is a free trial. The purchase button then
                // offers the trial, introductoryOffer gives the final recurring price per period,
                // and freeTrialString gives the trial length.
                if (amounts[0] == 0L) {
                    requireView().findViewById<Button>(R.id.purchaseButton).text = getString(R.string.Start_7_Day_Trial)

                    // We have a free trial period
                    subscriptionPluralizedPeriod = pluralizedTimeStringForPeriod(periods.last(), time.last())
                    val x_after_that = getString(R.string.x_after_that)
                    // Joins the last phase's formatted price with its pluralized unit, for example
                    // "$29.99/" followed by the year string.
                    val x = "${units.last()}/$subscriptionPluralizedPeriod"

                    introductoryOffer = String.format(x_after_that, "$x")
                    introductoryOffer += ". "

                    freeTrialPluralizedPeriod = pluralizedTimeStringForPeriod(periods.first(), time.first())
                    freeTrialPeriodTime = time.first()
                    val x_unit_free_trial = getString(R.string.x_unit_free_trial)
                    freeTrialString = String.format(x_unit_free_trial, freeTrialPeriodTime.toString(), freeTrialPluralizedPeriod)
                    freeTrialString += ". "

                    // A one-week trial is shown as seven days, using the plural day string.
                    if (periods.first() == "W" && time.first() == 1) {
                        // 1 week free trial is actually 7 days
                        freeTrialString = String.format(x_unit_free_trial, "7", pluralizedTimeStringForPeriod("D", 7))
                        freeTrialString += ". "
                    }

                    // Three phases mean a paid intro phase between the trial and the recurring
                    // price. For example, with [P1W free, P1M $4.99, P1Y $29.99], thenOffer and
                    // the third button both show "1", the month string and "$4.99". A non-weekly
                    // trial puts the trial length on the button instead.
                    if (pricingPhases.size == 3) {
                        val then_x = getString(R.string.then_x)
                        val x_units_for_price = getString(R.string.x_units_for_price)
                        val x_2 = String.format(x_units_for_price, time[1].toString(), pluralizedTimeStringForPeriod(periods[1], time[1]), units[1])

                        thenOffer = String.format(then_x, "$x_2")

                        if (periods.first() == "W") {
                            // 1st plan is a weekly one
                            requireView().findViewById<Button>(R.id.planButton3).text = String.format(getString(R.string.x_units_for_price), time[1].toString(), pluralizedTimeStringForPeriod(periods[1], time[1]), units[1])
                        } else {
                            requireView().findViewById<Button>(R.id.planButton3).text = String.format(getString(R.string.x_unit_free_trial), time.first().toString(), pluralizedTimeStringForPeriod(periods.first(), time.first()))
                        }
                    }

                    // Two phases mean a trial followed by the recurring price. A weekly trial
                    // labels the button with the second phase's price per singular unit; any other
                    // trial labels it with the trial length.
                    if (pricingPhases.size == 2) {
                        if (periods.first() == "W") {
                            // 1st plan is a weekly one
                            requireView().findViewById<Button>(R.id.planButton3).text = units[1] + "/" + pluralizedTimeStringForPeriod(periods[1], 1) // $x/y
                        } else {
                            requireView().findViewById<Button>(R.id.planButton3).text = String.format(getString(R.string.x_unit_free_trial), time.first().toString(), pluralizedTimeStringForPeriod(periods.first(), time.first()))
                        }
                    }

                } else {
                    // no free trial period
                    requireView().findViewById<Button>(R.id.purchaseButton).text = getString(R.string.Subscribe)

                    // Two paid phases: the third button shows the intro phase as count, unit and
                    // price, and introductoryOffer gives the later recurring price per period.
                    if (pricingPhases.size == 2) {
                        // something like $2,99/week

                        var x_units_for_price = getString(R.string.x_units_for_price)
                        var x = String.format(x_units_for_price, time[0].toString(), pluralizedTimeStringForPeriod(periods[0], time[0]), units[0])
                        requireView().findViewById<Button>(R.id.planButton3).text = "$x"

                        subscriptionPluralizedPeriod = pluralizedTimeStringForPeriod(periods.last(), time.last())
                        x = "${units.last()}/$subscriptionPluralizedPeriod" // $2,99/y

                        var then_x = getString(R.string.x_after_that)
                        introductoryOffer = String.format(then_x, "$x")
                        introductoryOffer += ". "
                    }

                    // A single phase is a plain recurring price, always shown with the singular
                    // unit.
                    if (pricingPhases.size == 1) {
                        // Something like 2,99/month
                        requireView().findViewById<Button>(R.id.planButton3).text = units.first() + "/" + pluralizedTimeStringForPeriod(periods.first(), 1) // $x/y
                    }

                }


                // This call also runs refreshTermsTextView, so the terms text must be written
                // after it; the assignments below overwrite what it set.
                selectPlanButtonAtIndex(2)

                // thenOffer is non-empty only in the three-phase trial case, and only then does
                // freeTrialString lead the text. In every other case the trial length is left out
                // of the terms.
                if (thenOffer.length > 0) {
                    requireView().findViewById<TextView>(R.id.termsTextView).text = freeTrialString + thenOffer + "\n" + introductoryOffer + getString(R.string.Auto_renewable_Subscription)
                } else {
                    requireView().findViewById<TextView>(R.id.termsTextView).text = thenOffer + introductoryOffer + "\n" + getString(R.string.Auto_renewable_Subscription)
                }

                // The coupon view shows only the third button, with its background and all three
                // selection circles hidden.
                buttons[0].visibility = View.INVISIBLE
                buttons[1].visibility = View.INVISIBLE

                requireView().findViewById<Button>(R.id.planButton3).setBackgroundResource(0)
                requireView().findViewById<ImageView>(R.id.planButton1SelectionImage).visibility = View.INVISIBLE

                requireView().findViewById<ImageView>(R.id.planButton2SelectionImage).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.planButton3SelectionImage).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Maps a one-letter ISO period unit (D, W, M or Y) to the singular string when the count is
     * exactly 1 and to the plural otherwise; for example, ("M", 6) gives R.string.months. Any
     * other unit returns an empty string.
     */
    fun pluralizedTimeStringForPeriod(unit: String, periods: Int) : String {
        if (unit == "D") {
            return if (periods == 1) getString(R.string.day) else getString(R.string.days)
        }

        if (unit == "W") {
            return if (periods == 1) getString(R.string.week) else getString(R.string.weeks)
        }

        if (unit == "M") {
            return if (periods == 1) getString(R.string.month) else getString(R.string.months)
        }

        if (unit == "Y") {
            return if (periods == 1) getString(R.string.year) else getString(R.string.years)
        }

        return ""
    }

    /**
     * Draws the chosen plan with a full circle and alpha 1, and the other plans with empty circles
     * and alpha 0.7. Indexes outside 0 to 2 change no visuals. In monthly-only mode every circle
     * is cleared and the third button is made opaque. It does not set selectedProduct, so callers
     * must set it first. It always ends by rebuilding the terms text.
     */
    fun selectPlanButtonAtIndex(index: Int) {
        // let's select the right option

        if (shouldShowOnlyMonthlyPlan) {
            requireView().findViewById<ImageView>(R.id.planButton1SelectionImage).setImageResource(0)
            requireView().findViewById<ImageView>(R.id.planButton2SelectionImage).setImageResource(0)

            requireView().findViewById<ImageView>(R.id.planButton3SelectionImage).setImageResource(0)

            requireView().findViewById<Button>(R.id.planButton3).alpha = 1F
        } else {
            // for yearly and trial subscriptions
            when(index){
                0 -> {
                    requireView().findViewById<ImageView>(R.id.planButton1SelectionImage).setImageResource(R.drawable.fullcircle)
                    requireView().findViewById<ImageView>(R.id.planButton2SelectionImage).setImageResource(R.drawable.emptycircle)

                    requireView().findViewById<ImageView>(R.id.planButton3SelectionImage).setImageResource(R.drawable.emptycircle)

                    requireView().findViewById<Button>(R.id.planButton1).alpha = 1F
                    requireView().findViewById<Button>(R.id.planButton2).alpha = 0.7F
                    requireView().findViewById<Button>(R.id.planButton3).alpha = 0.7F
                }

                1 -> {
                    requireView().findViewById<ImageView>(R.id.planButton1SelectionImage).setImageResource(R.drawable.emptycircle)
                    requireView().findViewById<ImageView>(R.id.planButton2SelectionImage).setImageResource(R.drawable.fullcircle)

                    requireView().findViewById<ImageView>(R.id.planButton3SelectionImage).setImageResource(R.drawable.emptycircle)

                    requireView().findViewById<Button>(R.id.planButton1).alpha = 0.7F
                    requireView().findViewById<Button>(R.id.planButton2).alpha = 1F
                    requireView().findViewById<Button>(R.id.planButton3).alpha = 0.7F
                }

                2 -> {
                    requireView().findViewById<ImageView>(R.id.planButton1SelectionImage).setImageResource(R.drawable.emptycircle)
                    requireView().findViewById<ImageView>(R.id.planButton2SelectionImage).setImageResource(R.drawable.emptycircle)

                    requireView().findViewById<ImageView>(R.id.planButton3SelectionImage).setImageResource(R.drawable.fullcircle)

                    requireView().findViewById<Button>(R.id.planButton1).alpha = 0.7F
                    requireView().findViewById<Button>(R.id.planButton2).alpha = 0.7F
                    requireView().findViewById<Button>(R.id.planButton3).alpha = 1F
                }
            }

        }

        refreshTermsTextView()
    }

    fun refreshTermsTextView() {
        // Returns when products or the selected slot is null. selectedProduct must still be a
        // valid index, because get throws on an index past the end of the list.
        val product = products?.get(selectedProduct) ?: return

        if (activity == null) return

        var plan = ""
        // The plan name comes from the first offer's last phase: P1M is month, P6M semester, P3M
        // trimester and P1Y year. Any other period leaves the name empty.
        if (product.subscriptionOfferDetails!!.first().pricingPhases.pricingPhaseList.last().billingPeriod == "P1M") {
            plan = getString(R.string.month)
        }

        if (product.subscriptionOfferDetails!!.first().pricingPhases.pricingPhaseList.last().billingPeriod == "P6M") {
            plan = getString(R.string.semester)
        }

        if (product.subscriptionOfferDetails!!.first().pricingPhases.pricingPhaseList.last().billingPeriod == "P3M") {
            plan = getString(R.string.trimester)
        }

        if (product.subscriptionOfferDetails!!.first().pricingPhases.pricingPhaseList.last().billingPeriod == "P1Y") {
            plan = getString(R.string.year)
        }

        val _day_free_trial__Then = getString(R.string._day_free_trial__Then)
        // The price comes from the last offer's final phase, while the plan name above comes from
        // the first offer.
        val price = product.subscriptionOfferDetails!!.last().pricingPhases.pricingPhaseList.last().formattedPrice
        val termsTextViewText = String.format(_day_free_trial__Then, price, plan, getString(R.string.Auto_renewable_Subscription))

        requireView().findViewById<TextView>(R.id.termsTextView).text = termsTextViewText

    }

    /**
     * Receives purchase results. On OK with a non-null list, each purchase is handled in its own
     * coroutine on lifecycleScope, which is cancelled when the fragment is destroyed. A user
     * cancellation and every other response code lead to no action.
     */
    private val purchasesUpdateListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (purchase in purchases) {
                    lifecycleScope.launch {
                        handlePurchase(purchase)
                    }
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {

            } else {
                when(billingResult.responseCode) {
                    2, 3, 5, 6 , 7 -> {}
                    else -> {}
                }

            }
        }

    /**
     * Starts checkout for products[selectedProduct] with its first offer. When a coupon is set, it
     * uses the last offer whose tags contain the coupon instead. Nothing is launched when
     * products, the slot or the activity is null, and the billing response code is discarded.
     */
    fun purchase() {
        // 1. choose a product
        val product = products?.get(selectedProduct)

        // 2. choose an offer
        var offer = if (product != null) product.subscriptionOfferDetails!!.first() else null

        if (couponCode.length > 0) {
            for(offerDetails in product?.subscriptionOfferDetails ?: listOf()) {
                for (packageOfferTag in offerDetails.offerTags) {
                    if (packageOfferTag == couponCode) {
                        offer = offerDetails
                    }
                }
            }
        }

        // 3. create productDetailsParamsList
        var productDetailsParamsList: List<BillingFlowParams.ProductDetailsParams>? = null
        if (product != null) {
            productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(product)
                    .setOfferToken(offer!!.offerToken)
                    .build()
            )
        }

        // 4. set billingFlowParams
        val billingFlowParams = when(productDetailsParamsList) {
            null -> null
            else -> BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()
        }

        // 5. start the checkout flow!
        billingFlowParams?.let { activity?.let { it1 ->
            billingClient.launchBillingFlow(
                it1, it)
        } }?.responseCode
    }

    /**
     * Acts only on purchases in the PURCHASED state; pending ones are left unhandled. It shows a
     * thank-you dialog whose button finishes the activity, then records the purchase and
     * acknowledges it through IAPHelper. requireActivity and requireContext throw if the fragment
     * is already detached.
     */
    suspend fun handlePurchase(purchase: Purchase) {

        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val builder = AlertDialog.Builder(requireActivity())
            builder.setTitle(getString(R.string.Purchase_Successful))
            builder.setMessage(getString(R.string.Thanks_you_for_your_purchase))
            builder.setPositiveButton(getString(R.string.Continue)) { _, _ ->
                activity?.finish()
            }
            activity?.runOnUiThread {
                builder.show()
            }

            IAPHelper.registerUserPurchase(requireContext(), purchase)

            IAPHelper.acknowledgePurchase(purchase)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the billing connection that onAttach opened, so billing calls made after the view
        // is destroyed go to a closed client.
        billingClient.endConnection()
    }

    /**
     * Places each returned product by the period of its first offer's last phase: P1M in slot 0,
     * P1Y in slot 1 and P6M in slot 2. Products with other periods are dropped, and missing
     * periods leave null slots. For example, a response of [yearly, monthly] becomes [monthly,
     * yearly, null]. The list is then redrawn with no offer tag.
     */
    override fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: MutableList<ProductDetails>) {
        print(productDetailsList)

        // slot 0: monthly, slot 1: yearly, slot 2: semiannual
        val sortedProducts = arrayOfNulls<ProductDetails>(3)
        for (productDetail in productDetailsList) {
            if (productDetail.subscriptionOfferDetails!!.first().pricingPhases.pricingPhaseList.last().billingPeriod == "P1M") {
                sortedProducts[0] = productDetail
            }
            if (productDetail.subscriptionOfferDetails!!.first().pricingPhases.pricingPhaseList.last().billingPeriod == "P6M") {
                sortedProducts[2] = productDetail
            }
            if (productDetail.subscriptionOfferDetails!!.first().pricingPhases.pricingPhaseList.last().billingPeriod == "P1Y") {
                sortedProducts[1] = productDetail
            }
        }

        products = sortedProducts.asList()
        refreshContentForProducts(products, null)
    }

    /**
     * Returns the first product in products with any offer tagged exactly userInputTag. Null slots
     * and products without offers are skipped, and the result is null when products is not loaded
     * or no tag matches.
     */
    fun productDetailsForSubscriptionOfferTag(userInputTag: String): ProductDetails? {
        val products = products ?: return null

        for (product in products) {
            if (product?.subscriptionOfferDetails == null) continue
            for(offer in product!!.subscriptionOfferDetails!!) {
                offer.offerTags.forEach {
                    if (it == userInputTag) {
                        return product
                    }
                }
            }
        }

        return null
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment PurchaseFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            PurchaseFragment().apply {
                // Stores both values under the keys that onCreate reads back.
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
