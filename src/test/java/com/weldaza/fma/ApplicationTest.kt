/*
 * Robolectric tests of what the Application has set up by the time each test starts: the SDK
 * wiring, language loading, the notification channel, icon fonts, gym lookups and the first-launch
 * tutorial. Each test gets a freshly created application. The tests write preferences directly and
 * then call the application's getters, so the key names here must match the ones the app reads.
 * The tutorial test depends on start-up having already launched the tutorial before the test body
 * runs.
 */
package com.weldaza.fma

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.Spanned
import android.view.ViewGroup
import android.widget.Button
import com.joanzapata.iconify.Iconify
import com.joanzapata.iconify.fonts.FontAwesomeIcons
import com.joanzapata.iconify.internal.CustomTypefaceSpan
import com.mindbodyonline.android.api.sales.SalesApi
import com.mindbodyonline.android.util.app.AppContext
import com.mindbodyonline.android.util.storage.StorageProvider
import com.mindbodyonline.data.services.DataSalesConfig
import com.mindbodyonline.data.services.DataServices
import com.mindbodyonline.data.services.http.api.MbDataService
import com.weldaza.fma.model.Contact
import com.weldaza.fma.model.Gym
import com.weldaza.reformingfoundations.R
import java.util.Locale
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * These match CredentialsManager's private keys, so writing them here changes what the application
 * reads.
 */
private const val GYMS = "com.weldaza.fma.GYMS"
private const val SELECTED = "com.weldaza.fma.SELECTED_GYM_ID"
/**
 * SavedSoundApplication stores this URI, and notificationSoundFromPreference expects the channel
 * to use it.
 */
private const val SOUND = "content://media/internal/audio/media/7"

@RunWith(RobolectricTestRunner::class)
class ApplicationTest {
    /**
     * Robolectric creates the application and runs its onCreate before this field is read. The
     * cast also holds for SavedSoundApplication, which extends Application.
     */
    private val app = RuntimeEnvironment.getApplication() as Application
    /**
     * This is the same file name and mode that CredentialsManager.getInstance opens.
     */
    private val prefs = app.getSharedPreferences("FMAPref", Context.MODE_PRIVATE)
    private val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(app)

    @Test
    fun start() {
        assertSame(app, Application.instance)
        assertEquals("com.weldaza.reformingfoundations", Application.packageName)
        assertEquals("1.0", Application.versionName)
        assertEquals(1, Application.versionCode)
        assertEquals("en_US", Application.localeTag)
        assertSame(app, AppContext.context)
        // The environment is compared by identity with the MbDataService singleton's own string,
        // so SalesApi must be handed that exact value.
        assertSame(MbDataService.getServiceInstance().getEnvironment(), SalesApi.environment)
        assertTrue(SalesApi.config is DataSalesConfig)
        assertSame(DataServices.getInstance(), SalesApi.tokenProvider)
        assertSame(MbDataService.getServiceInstance(), SalesApi.userProvider)
        assertSame(app, StorageProvider.storage!!.context)
    }

    @Test
    fun savedLanguageIsApplied() {
        val key = app.getString(R.string.preference_key_language)
        // Each pair is a stored code and the locale it should produce: "zh_TW" gives
        // Locale.TRADITIONAL_CHINESE, "es" gives a language-only Spanish locale, and an empty code
        // is expected to give Locale.US.
        for ((code, locale) in listOf("zh_TW" to Locale.TRADITIONAL_CHINESE, "es" to Locale("es"), "" to Locale.US)) {
            defaultPrefs.edit().putString(key, code).commit()
            app.loadSavedLanguage()
            // Both the resource configuration and the JVM default locale must change, not just one
            // of them.
            assertEquals(locale, app.resources.configuration.locales[0])
            assertEquals(locale, Locale.getDefault())
        }
    }

    @Test
    fun notificationChannel() {
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel("default")
        assertEquals(app.getString(R.string.notification_channel_name), channel.name)
        assertEquals(app.getString(R.string.notification_channel_description), channel.description)
        // With no saved sound preference, the channel is expected to vibrate and use the system
        // default notification sound.
        assertTrue(channel.shouldVibrate())
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, channel.sound)
    }

    @Test
    @Config(application = SavedSoundApplication::class)
    fun notificationSoundFromPreference() {
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel("default")
        // The stored URI only shows up if the channel is created after onInitialize has written
        // the preference.
        assertEquals(Uri.parse(SOUND), channel.sound)
    }

    @Test
    fun iconFonts() {
        // "{fa-heart}" must become exactly one CustomTypefaceSpan; single() fails on zero spans or
        // on more than one.
        val text = Iconify.compute(app, "I {fa-heart} it") as Spanned
        val span = text.getSpans(0, text.length, CustomTypefaceSpan::class.java).single()
        // This reads the span's private "type" field by reflection.
        val typeface = CustomTypefaceSpan::class.java.getDeclaredField("type").apply { isAccessible = true }.get(span)
        // The same Typeface instance shows the FontAwesome module was registered with Iconify.
        assertSame(Iconify.findTypefaceOf(FontAwesomeIcons.fa_heart).getTypeface(app), typeface)
    }

    @Test
    fun gyms() {
        assertNull(app.selectedGym)
        assertFalse(app.hasSingleGym())

        // Two gyms are stored with id 2 selected, so id 2 resolves to "South", and two gyms are
        // not a single gym.
        prefs.edit().putString(GYMS, """[{"id":1,"name":"North"},{"id":2,"name":"South"}]""").putInt(SELECTED, 2).commit()
        assertEquals(Gym(2, "South"), app.selectedGym)
        assertFalse(app.hasSingleGym())

        // Only gym 1 is left while the selected id stays 2, so the lookup finds nothing and gives
        // null. One gym now counts as single.
        prefs.edit().putString(GYMS, """[{"id":1,"name":"North"}]""").commit()
        assertNull(app.selectedGym)
        assertTrue(app.hasSingleGym())

        prefs.edit().putString("com.weldaza.fma.GYM_INFO", """{"contact":{"phone":"555-0100","email":"desk@gym.test"}}""").commit()
        assertEquals(Contact("555-0100", "desk@gym.test"), app.gymContact)
    }

    @Test
    fun tutorialRunsUntilSeen() {
        // nextStartedActivity removes the intent it returns, so this consumes the launch made
        // during start-up.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(TutorialActivity::class.java.name, intent.component!!.className)
        // setup() runs the create, start and resume steps so the button exists before it is
        // clicked.
        val activity = Robolectric.buildActivity(TutorialActivity::class.java, intent).setup().get()
        (activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as Button).performClick()
        // The default of true means this passes only if the click actually wrote false.
        assertFalse(prefs.getBoolean("com.weldaza.fma.APPLICATION_SHOW_TUTORIAL_KEY", true))
        assertTrue(activity.isFinishing)

        app.runTutorialIfFirstLaunch()
        // Null here means the second call started no new activity, because the earlier intent was
        // already consumed.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}

/** Saves a notification sound in the onInitialize hook, before onCreate creates the channel. */
class SavedSoundApplication : Application() {
    override fun onInitialize() {
        // The sound is written to the default preferences file, under the key taken from a string
        // resource.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(getString(R.string.preference_key_notification_sound), SOUND).commit()
    }
}
