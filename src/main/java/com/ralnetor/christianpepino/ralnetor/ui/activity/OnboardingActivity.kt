/*
 * Runs the onboarding flow: a ViewPager2 fed by OnBoardingAdapter, a Next and a Skip button wired
 * to onNextButtonTap and onSkipButton, and a page callback that swaps the visuals when page index
 * 3 is selected. onCreate builds the pager and hides the blue and white backgrounds, so the screen
 * starts in the state the callback uses for every page other than 3. onAttachedToWindow pushes the
 * Skip button below a display cutout. Both buttons can end the activity with finish(), Next only
 * from the last page.
 */
package com.ralnetor.christianpepino.ralnetor.ui.activity

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2

import com.ralnetor.christianpepino.ralnetor.BuildConfig
import com.ralnetor.christianpepino.ralnetor.R
import com.ralnetor.christianpepino.ralnetor.data.Adapter.OnBoardingAdapter
import com.ralnetor.christianpepino.ralnetor.databinding.ActivityOnboardingBinding
import com.ralnetor.christianpepino.ralnetor.helpers.UserReviewPredictor
import com.q42.android.scrollingimageview.ScrollingImageView

class OnboardingActivity : AppCompatActivity() {
    private lateinit var binding: ActivityOnboardingBinding

    companion object {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        this.binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val onBoardingAdapter = OnBoardingAdapter(this, 3)
        binding.onBoardingViewPager.adapter = onBoardingAdapter
        this.binding.onBoardingViewPager.registerOnPageChangeCallback(onBoardingPageChangeCallback)
        // The font is loaded from assets and applied only to the Next button here.
        val font = Typeface.createFromAsset(assets, "fonts/Museo_Slab_500_2.otf")
        findViewById<Button>(R.id.nextButton).typeface = font
        (findViewById<ImageView>(R.id.blueBackground)).alpha = 0f
        (findViewById<ScrollingImageView>(R.id.scrolling_background_white)).alpha = 0f
    }

    /**
     * Fades between two looks. On page index 3, Next and Skip fade out, the blue background and
     * the white scrolling background fade in, and the plain scrolling background fades out. Any
     * other page reverses all five. Next is also disabled on index 3, so a tap on it while
     * invisible does nothing.
     */
    private val onBoardingPageChangeCallback: ViewPager2.OnPageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (position == 3) {
                    findViewById<Button>(R.id.nextButton).animate().alpha(0.0f)
                    findViewById<Button>(R.id.skipButton).animate().alpha(0.0f)
                    findViewById<ImageView>(R.id.blueBackground).animate().alpha(1.0f)
                    findViewById<ScrollingImageView>(R.id.scrolling_background_white).animate()
                        .alpha(1f)
                    findViewById<ScrollingImageView>(R.id.scrolling_background).animate().alpha(0f)
                    findViewById<Button>(R.id.nextButton).isEnabled = false
                } else {
                    findViewById<Button>(R.id.nextButton).animate().alpha(1f)
                    findViewById<Button>(R.id.skipButton).animate().alpha(1f)
                    findViewById<ImageView>(R.id.blueBackground).animate().alpha(0f)
                    findViewById<ScrollingImageView>(R.id.scrolling_background_white).animate()
                        .alpha(0f)
                    findViewById<ScrollingImageView>(R.id.scrolling_background).animate().alpha(1f)
                    findViewById<Button>(R.id.nextButton).isEnabled = true
                }
            }
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val displayCutoutHeight: Int
        // displayCutout on the window insets exists only from API 28. Older devices and any null
        // in the chain give 0, which leaves the margin untouched.
        if (Build.VERSION.SDK_INT >= 28) {
            displayCutoutHeight =
                window?.decorView?.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0
        } else {
            displayCutoutHeight = 0
        }

        // The top margin becomes the cutout inset plus 10dp converted to pixels. For example, an
        // 80px inset at density 2.75 gives 80 + 27 = 107px, since 27.5 is truncated by toInt.
        if (displayCutoutHeight > 0) {
            val scale = resources.displayMetrics.density
            val layoutParams = findViewById<View>(R.id.skipButton).layoutParams as ConstraintLayout.LayoutParams
            layoutParams.setMargins(
                layoutParams.leftMargin,
                displayCutoutHeight + (10 * scale).toInt(),
                layoutParams.rightMargin,
                layoutParams.bottomMargin
            )
        }
    }

    /***
     * Called when next or ok button is tapped
     * @param view
     */
    fun onNextButtonTap(view: View) {
        // With 3 pages: on index 1, 2 >= 3 is false, so the pager scrolls to index 2. On index 2,
        // 3 >= 3 is true, so the activity finishes. The adapter is set in onCreate, which is what
        // the !! relies on.
        val isLastBoardingPage =
            (binding.onBoardingViewPager.currentItem + 1) >= binding.onBoardingViewPager.adapter!!.itemCount
        if(!isLastBoardingPage) {
            binding.onBoardingViewPager.setCurrentItem(
                binding.onBoardingViewPager.currentItem + 1,
                true
            )
        }
        else {
           finish()
        }
    }

    /***
     * Called when skip button is tapped
     * @param view
     */
    fun onSkipButton(view: View) {
        // The grammo flavor always finishes. Other flavors finish only when UserReviewPredictor
        // returns false; otherwise the pager smooth-scrolls to its last page instead of closing.
        if (BuildConfig.FLAVOR == "grammo" || !(UserReviewPredictor.willUserGiveGoodRatingIfSeesSubscription(
                this
            ))
        ) {
            finish()
        } else
            binding.onBoardingViewPager.setCurrentItem(
                binding.onBoardingViewPager.adapter!!.itemCount - 1,
                true
            )
    }

}
