/*
 * Shows one onboarding page, chosen by a position argument. getInstance puts the position in the
 * arguments bundle, onCreateView inflates the view binding, and onViewCreated reads the position
 * back. onViewCreated then puts a font loaded from assets on the title and fills the title,
 * message and image for pages 0, 1 and 2. Any other position keeps the layout's default content
 * and only prints a message.
 */
package com.ralnetor.christianpepino.ralnetor.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.ralnetor.christianpepino.ralnetor.R
import com.ralnetor.christianpepino.ralnetor.databinding.FragmentOnboardingBinding

class OnBoardingFragment : Fragment() {

    /**
     * Assigned in onCreateView, so it must not be read before the view has been created.
     */
    private lateinit var binding : FragmentOnboardingBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentOnboardingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireArguments throws if the fragment was built without a bundle, and getInt returns 0
        // when the key is missing, which shows the first page.
        val position: Int = requireArguments().getInt(ARG_POSITION)
        getOnBoardAssetsLocation()

        // The font is loaded again each time the view is created, and createFromAsset throws if
        // the file is missing from assets.
        val museoSlab: Typeface = Typeface.createFromAsset(
            requireContext().assets, "fonts/Museo_Slab_500_2.otf")

        binding.onBoardingTextTitle.typeface = museoSlab

        // Page 0 shows the app name with the logo; pages 1 and 2 each have their own title string,
        // text string and icon.
        when (position) {
            0 -> {
                binding.onBoardingTextTitle.text =
                    requireContext().resources.getString(R.string.app_name)

                binding.onBoardingTextMsg.text =
                    requireContext().resources.getString(R.string.OnboardingText1)
                binding.onboardingImageView.setImageResource(R.drawable.logo_onboarding_small)

            }
            1 -> {
                binding.onBoardingTextTitle.text =
                    requireContext().resources.getString(R.string.OnboardingTitle2)

                binding.onBoardingTextMsg.text =
                    requireContext().resources.getString(R.string.OnboardingText2)
                binding.onboardingImageView.setImageResource(R.drawable.bookicon)

            }
            2 -> {
                binding.onBoardingTextTitle.text =
                    requireContext().resources.getString(R.string.OnboardingTitle3)
                binding.onBoardingTextMsg.text =
                    requireContext().resources.getString(R.string.OnboardingText3)
                binding.onboardingImageView.setImageResource(R.drawable.exercises_icon)

            }
            else -> println("Number too high")
        }
    }


    companion object {
        private const val ARG_POSITION = "ARG_POSITION"

        /**
         * The position is the only argument stored; for example, getInstance(2) gives the page
         * with the exercises icon.
         */
        fun getInstance(position: Int): OnBoardingFragment {
            return OnBoardingFragment().apply {
                arguments = bundleOf(
                    ARG_POSITION to position
                )
            }
        }
    }

    private fun getOnBoardAssetsLocation(): List<Int> {
        val container = mutableListOf<Int>()

        return container
    }

}
