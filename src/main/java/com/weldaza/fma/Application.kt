/*
 * Sets up process-wide state when the Android app starts. In onCreate it stores itself as the
 * shared instance and runs the subclass hook, then builds the credentials manager and records the
 * package name, system locale tag and version info in companion fields. It then wires the sales,
 * data and storage singletons, applies the saved language and registers the default notification
 * channel. The gym and contact getters read through credentialsManager, so they work only after
 * onCreate has assigned it. Tutorial launch and dismissal share one private preferences file and a
 * boolean flag that reads as true until it is marked seen.
 */
package com.weldaza.fma

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.LocaleList
import android.preference.PreferenceManager
import android.provider.Settings
import android.support.multidex.MultiDex
import android.support.v7.app.AppCompatDelegate
import com.weldaza.fma.core.CredentialsManager
import com.weldaza.fma.model.Contact
import com.weldaza.fma.model.Gym
import com.weldaza.fma.util.StartupInitializer
import com.weldaza.fma.util.TutorialLauncher
import com.weldaza.reformingfoundations.R
import com.joanzapata.iconify.Iconify
import com.joanzapata.iconify.fonts.FontAwesomeModule
import com.mindbodyonline.android.api.sales.SalesApi
import com.mindbodyonline.android.util.app.AppContext
import com.mindbodyonline.android.util.storage.SharedPreferencesStorage
import com.mindbodyonline.android.util.storage.StorageProvider
import com.mindbodyonline.data.services.DataSalesConfig
import com.mindbodyonline.data.services.DataServices
import com.mindbodyonline.data.services.http.api.MbDataService
import java.util.Locale
import timber.log.Timber

/**
 * Base application class.
 */
@SuppressLint("Registered")
open class Application: android.app.Application() {

    lateinit var credentialsManager: CredentialsManager

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installing here runs before onCreate, so classes in secondary dex files can be loaded
        // before any other app code runs.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // The instance is set before onInitialize, so the subclass hook can already reach it.
        // credentialsManager is still unassigned at that point, so the hook must not touch
        // selectedGym, gymContact or hasSingleGym.
        instance = this
        onInitialize()

        credentialsManager = CredentialsManager.getInstance(applicationContext)

        Application.packageName = getPackageName()
        // The tag comes from Resources.getSystem(), so it reflects the device locale and not the
        // saved app language applied later. On N and above it takes the first entry of the locale
        // list, for example "en_US".
        localeTag = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Resources.getSystem().configuration.locales[0].toString()
            else -> Resources.getSystem().configuration.locale.toString()
        }

        initializeServices()

        // grab the version name and code
        try {
            // If the lookup throws, versionCode stays 0 and versionName stays uninitialized, so
            // reading versionName afterwards throws.
            with(packageManager.getPackageInfo(getPackageName(), 0)) {
                Application.versionName = versionName
                @Suppress("DEPRECATION")
                Application.versionCode = versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e(e, "PackageInfo Not Found")
        }

        loadSavedLanguage()
        StartupInitializer.initialize()

        // Enable icon fonts
        Iconify.with(FontAwesomeModule())

        createNotificationChannel()
    }

    /**
     * Initializes the sales, data and api services that are used
     * as singletons.
     */
    private fun initializeServices() {
        AppContext.initialize(this)
        DataServices.initialize(this)

        SalesApi.initialize(
                this,
                MbDataService.getServiceInstance().getEnvironment(),
                DataSalesConfig()
        )
        // The token provider is the DataServices singleton, so this relies on
        // DataServices.initialize having run above.
        SalesApi.setTokenProvider(DataServices.getInstance())
        SalesApi.setUserProvider(MbDataService.getServiceInstance())
        StorageProvider.setStorage(SharedPreferencesStorage(this@Application))
    }

    /**
     * Called once the application is created.
     * Override this instead of
     * [Application.onCreate]
     */
    protected open fun onInitialize() {
        // initialize everything your app needs to run
    }

    fun loadSavedLanguage() {
        // An unset preference yields "", which setLanguage treats as a request to follow the
        // system locale.
        val locale = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .getString(getString(R.string.preference_key_language), "")
        Timber.d("Language selected: %s", locale)
        setLanguage(locale)
    }

    /**
     * Null when there is no gym list or no gym matches the selected id.
     */
    val selectedGym: Gym?
        get() = credentialsManager.getGyms()?.firstOrNull { gym -> gym.id == credentialsManager.getSelectedGymId() }

    val gymContact: Contact?
        get() = credentialsManager.getGymInfo()?.contact

    /**
     * False when the gym list is null, because null == 1 is false.
     */
    fun hasSingleGym() = credentialsManager.getGyms()?.size == 1

    fun runTutorialIfFirstLaunch() {
        withTutorialPreference { TutorialLauncher.launch(this) }
    }

    fun markTutorialSeen() {
        withTutorialPreference { it.edit().putBoolean(TUTORIAL_PREF_KEY, false).apply() }
    }

    /**
     * The flag reads as true until markTutorialSeen writes false. runTutorialIfFirstLaunch does
     * not clear it, so it launches the tutorial on every call until then, and both callers do
     * nothing afterwards.
     */
    private fun withTutorialPreference(action: (SharedPreferences) -> Unit) {
        val pref = getSharedPreferences("FMAPref", Context.MODE_PRIVATE)
        if (pref.getBoolean(TUTORIAL_PREF_KEY, true)) {
            action(pref)
        }
    }

    private fun applyLocale(locale: Locale) {
        Timber.d("Locale selected: %s", locale)
        Locale.setDefault(locale)
        val configuration = Configuration()
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> configuration.setLocales(LocaleList(locale))
            else -> @Suppress("DEPRECATION") configuration.locale = locale
        }
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    fun setLanguage(language: String?) {
        // "pt_BR" maps to Locale("pt", "BR"), and "es" maps to Locale("es"). A tag that is not
        // listed, such as "es_MX", is passed whole as the language argument.
        val locale = if (!language.isNullOrEmpty()) {
            when (language) {
                "zh_TW" -> Locale.TRADITIONAL_CHINESE
                "zh_CN" -> Locale.SIMPLIFIED_CHINESE
                "pt_BR" -> Locale("pt", "BR")
                "de_CH" -> Locale("de", "CH")
                "fr_CA" -> Locale.CANADA_FRENCH
                else -> Locale(language)
            }
        } else {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Resources.getSystem().configuration.locales[0]
                else -> Resources.getSystem().configuration.locale
            }
        }

        applyLocale(locale)
    }


    fun createNotificationChannel() {
        // Notification channels exist only on API 26 and above, so older versions return without
        // doing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        val key = getString(R.string.preference_key_notification_sound)
        val soundPath = PreferenceManager.getDefaultSharedPreferences(this).getString(key, null)
        Timber.d("Registering Notification Channel with sound %1\$s", soundPath)

        // A null or empty preference uses the system default notification sound. Any other value
        // is parsed as a URI.
        @Suppress("DEPRECATION") val sound: Uri = when {
            soundPath.isNullOrEmpty() -> Settings.System.DEFAULT_NOTIFICATION_URI
            else -> Uri.parse(soundPath)
        }

        // Once a channel with id "default" exists, the system keeps its original sound. Calling
        // this again with a changed preference therefore does not change the sound.
        val channel = NotificationChannel(
                "default",
                getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = getString(R.string.notification_channel_description)
            enableVibration(true)
            setSound(sound, AudioAttributes.Builder().run {
                setUsage(AudioAttributes.USAGE_NOTIFICATION)
                setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                build()
            })
        }

        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?)
                ?.createNotificationChannel(channel)
    }

    companion object {
        private const val TUTORIAL_PREF_KEY = "com.weldaza.fma.APPLICATION_SHOW_TUTORIAL_KEY"

        /**
         * These companion fields are filled in during onCreate. Reading the lateinit ones before
         * that throws.
         */
        lateinit var packageName: String
        @JvmField
        var versionCode = 0
        lateinit var versionName: String
        @JvmStatic
        lateinit var instance: Application
            private set
        lateinit var localeTag: String
    }
}
