package com.ralnetor.christianpepino.ralnetor.helpers

import java.util.Locale

class LocalizationHelper
{
    companion object
    {
        var translationLocales = arrayListOf(
                "ar",
                "zh-CN",
                "en",
                "es",
                "fr",
                "hi",
                "hr",
                "it",
                "pl",
                "pt",
                "ro",
                "tr")

        // First listed code contained in the default locale string, with "_" read as "-", wins:
        // "fr_FR" gives "fr" and "zh_CN" gives "zh-CN".
        fun userLanguageBestGuess(): String
        {
            val locale = Locale.getDefault()

            translationLocales.forEach()
            {
                    lang ->
                if(locale.toString().replace("_", "-").contains(lang))
                {
                    // forEach is inline, so this returns from the function.
                    return lang
                }
            }
            return "en"
        }
    }
}
