package com.midarex.foodak2020.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.annotation.StringRes
import java.io.File
import java.util.Locale

/**
 * Strings, language and device id for code that has a Context but no screen. The language ("en"
 * or "ar") is kept in the app's preferences and applied to the context's resources.
 */
class ResourceProvider(private val context: Context) {

    private val preferences
        get() = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun getContext(): Context = context

    fun getString(@StringRes resId: Int): String = context.getString(resId)

    fun getString(@StringRes resId: Int, value: String): String = context.getString(resId, value)

    fun getLanguage(): String = preferences.getString(KEY_LANGUAGE, null) ?: DEFAULT_LANGUAGE

    /**
     * Saves the language; with restart the app starts again from its launcher screen so every screen is
     * built in it.
     */
    fun saveLanguage(language: String, restart: Boolean) {
        preferences.edit().putString(KEY_LANGUAGE, language).apply()
        setLanguage()
        if (restart) {
            context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }
        }
    }

    @Suppress("DEPRECATION")
    fun setLanguage() {
        val locale = Locale(getLanguage())
        Locale.setDefault(locale)
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }

    @SuppressLint("HardwareIds")
    fun getDeviceId(): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun getDirectory(): File = context.getExternalFilesDir(null) ?: context.filesDir

    companion object {
        private const val PREFERENCES = "foodak_settings"
        private const val KEY_LANGUAGE = "language"
        private const val DEFAULT_LANGUAGE = "en"
    }
}
