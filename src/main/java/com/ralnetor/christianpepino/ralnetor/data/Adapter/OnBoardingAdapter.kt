/*
 * Supplies the onboarding pager's pages: three OnBoardingFragment pages, plus a trailing
 * PurchaseFragment page in every build flavor except "grammo".
 */
package com.ralnetor.christianpepino.ralnetor.data.Adapter

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.ralnetor.christianpepino.ralnetor.BuildConfig
import com.ralnetor.christianpepino.ralnetor.fragment.OnBoardingFragment
import com.ralnetor.christianpepino.ralnetor.fragment.PurchaseFragment

class OnBoardingAdapter(activity: AppCompatActivity, private val itemsCount: Int): FragmentStateAdapter(activity) {


    override fun getItemCount(): Int {
        // Only position 3 falls through to the purchase page, so a count of 4 is what makes that
        // page reachable.
        if(BuildConfig.FLAVOR != "grammo"){
            return 4
        }
        return 3
    }

    override fun createFragment(position: Int): Fragment {

        if(position < 3) {
            return OnBoardingFragment.getInstance(position)
        } else {
            return PurchaseFragment.newInstance("oi", "tchau")
        }
    }
}
