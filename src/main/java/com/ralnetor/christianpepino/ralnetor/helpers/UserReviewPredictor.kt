/*
 * Classifies the running device from platform build and locale data. A companion init copies
 * manufacturer, model and SDK level into shared fields the first time the companion is touched.
 * Private checks compare the default locale list's country codes, the build manufacturer and the
 * board name against fixed arrays. The public rating method returns true without calling any of
 * them.
 */
package com.ralnetor.christianpepino.ralnetor.helpers

import android.content.Context
import android.os.Build
import android.os.LocaleList

class UserReviewPredictor
{
    companion object
    {
        // Filled by the init block on first companion access; public and mutable, so callers can
        // overwrite them later.
        var manufacturer: String? = null
        var model: String? = null
        var version = 0
        var versionRelease = 0

        init
        {
            manufacturer = Build.MANUFACTURER
            model = Build.MODEL
            version = Build.VERSION.SDK_INT
            versionRelease = Build.VERSION.SDK_INT
        }

        private fun isBlacklistedCountry(context: Context): Boolean
        {
            val badCountries = arrayOf(
                    "RU", //Russia
                    "IN", //India
                    "VE", //Venezuela
                    "FR", //France
                    "MA", //Morocco
                    "DZ", //Algeria
                    "RO", //Romania
                    "VN"  //Vietnam
            )

            val deviceLocales = LocaleList.getDefault()

            var foundBadCountry = false
            // Once a match sets the flag it stays true; later locales are visited but not checked.
            // Example: [en_US, fr_FR] gives false, then true at index 1.
            for (i in 0 until deviceLocales.size())
            {
                if (!foundBadCountry)
                {
                    foundBadCountry = badCountries.contains(deviceLocales.get(i).country)
                }
            }

            return foundBadCountry
        }

        private fun isBlacklistedManufacturer(): Boolean
        {
            var badManufacturers = arrayOf("Xiaomi", "XIAOMI", "xiaomi", "Huawei", "huawei", "HUAWEI")

            // Array contains uses exact, case-sensitive equality, hence the three spellings per
            // name: "XiaoMi" would not match.
            return badManufacturers.contains(Build.MANUFACTURER)
        }

        private fun isCpuFlagship(): Boolean
        {
            val flagshipProcessors =
                    arrayOf(//SnapDragon flagships
                            "sm8450",
                            "sm8350",
                            "sm8350-ac",
                            "sm8250-ac",
                            "sm8250-a",
                            "sm8250",
                            "sm8150-ac",
                            "sm8150p",
                            "sm8150",
                            "sdm845",
                            "sdm845",
                            //Samsung flagships
                            "s5e9830",
                            "s5e9825",
                            "s5e9820",
                            "s5e9925",
                            "s5e9840",
                            "s5e9815",
                            //Exynos flagships
                            "exynos9830",
                            "exynos9825",
                            "exynos9820")

            // Exact match on Build.BOARD, so "SM8450" in capitals would not match "sm8450".
            return flagshipProcessors.contains(Build.BOARD)
        }

        // Gives true for every device and context.
        fun willUserGiveGoodRatingIfSeesSubscription(context: Context): Boolean
        {
            return true
        }
    }

}
