/*
 * Runs Robolectric tests of the settings screen and the screens it opens. The main activity is
 * launched when JUnit builds each test instance, before storeNothing runs, so main starts with
 * whatever values are already stored. Only screens opened later see the reset values. started
 * turns the intent a click recorded into a running activity, so each step follows the app's own
 * navigation.
 */
package com.minetra.recordscreen

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView

import com.minetra.recordscreen.ui.activity.CommonWebViewActivity
import com.minetra.recordscreen.ui.activity.FeedbackSMActivity
import com.minetra.recordscreen.ui.activity.SetingActivity
import com.minetra.recordscreen.utils.SPUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val controller = launchApp()
    private val main = controller.get()

    @Before
    fun storeNothing() {
        // Float menu and scan are off and quality is empty before each test, so every settings
        // screen starts from its defaults.
        SPUtils.putBoolean("SP_IS_OPEN_FLOAT", false)
        SPUtils.putBoolean("SP_IS_OPEN_SCAN", false)
        SPUtils.putString("SP_QUALITY", "")
    }

    @After
    fun close() {
        controller.destroy()
    }

    /** Starts the activity that the last click asked for, as the system would. */
    private fun <T : Activity> started(from: Activity, type: Class<T>): T {
        // nextStartedActivity takes the intent off the queue, so each call sees the following
        // start.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun openSettings(): SetingActivity {
        click(main.findViewById(R.id.iv_top_right))
        return started(main, SetingActivity::class.java)
    }

    /** Views that main added to the window manager on their own: windows have a DecorView instead. */
    private fun overlays() = (shadowOf(main.windowManager) as ShadowWindowManagerImpl).views.filter { it is TextView && it.context === main }

    /** The float menu with and without the overlay permission; its button starts a recording. */
    @Test
    fun floatMenuFollowsItsSwitchAndStartsRecording() {
        val settings = openSettings()
        val floatSwitch = settings.findViewById<Switch>(R.id.switch_float_menu)
        // Without the overlay permission, switching on asks first. button1 is the positive button
        // and opens the system's overlay settings.
        click(floatSwitch)
        val ask = ShadowDialog.getLatestDialog()
        click(ask.findViewById(android.R.id.button1))
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).nextStartedActivity.action)
        // The choice is stored even though no button can be shown yet.
        assertTrue(SPUtils.getBoolean("SP_IS_OPEN_FLOAT"))
        assertTrue(overlays().isEmpty())

        ShadowSettings.setCanDrawOverlays(true)
        // With the permission granted, the first click turns the stored on-state off; the second
        // click adds the 录屏 button.
        click(floatSwitch)
        assertFalse(SPUtils.getBoolean("SP_IS_OPEN_FLOAT"))
        click(floatSwitch)
        val button = overlays().single() as TextView
        assertEquals("录屏", button.text)

        // Storage is granted so that the float button goes straight to the capture request.
        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(button)
        assertTrue(shadowOf(main).nextStartedActivityForResult != null)
        // Switching off removes the overlay again.
        click(floatSwitch)
        assertTrue(overlays().isEmpty())
    }

    /** The scan switch and a clarity choice are stored and shown again on reopening. */
    @Test
    fun scanAndClarityAreShownAgain() {
        var settings = openSettings()
        // An empty SP_QUALITY is shown as 高清.
        assertEquals("高清", settings.findViewById<TextView>(R.id.tv_clarity).text)
        click(settings.findViewById(R.id.switch_scan))
        click(settings.findViewById(R.id.rl_clarity))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_standard))
        // 标清 is stored as QUALITY_STADARD, exactly as spelled here.
        assertEquals("QUALITY_STADARD", SPUtils.getString("SP_QUALITY"))
        assertTrue(SPUtils.getBoolean("SP_IS_OPEN_SCAN"))

        // A new settings activity must read both values back.
        settings = openSettings()
        assertTrue(settings.findViewById<Switch>(R.id.switch_scan).isChecked)
        assertEquals("标清", settings.findViewById<TextView>(R.id.tv_clarity).text)
        click(settings.findViewById(R.id.rl_top_left))
        assertTrue(settings.isFinishing)
    }

    /** Feedback asks for text when empty; otherwise it goes to the send chooser and the screen closes. */
    @Test
    fun feedbackSendsItsText() {
        val settings = openSettings()
        click(settings.findViewById(R.id.rl_feedback))
        val feedback = started(settings, FeedbackSMActivity::class.java)
        // Empty text is refused with a toast, and the screen stays open.
        click(feedback.findViewById(R.id.tv_submit))
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        assertFalse(feedback.isFinishing)

        feedback.findViewById<EditText>(R.id.et_feedback).setText("好用")
        click(feedback.findViewById(R.id.tv_submit))
        // The started intent is the chooser; the actual send intent sits inside it under
        // EXTRA_INTENT.
        val chooser = shadowOf(feedback).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("好用", send.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(feedback.isFinishing)
    }

    /** The privacy page loads its URL; back closes. */
    @Test
    fun privacyLoadsItsUrl() {
        val settings = openSettings()
        click(settings.findViewById(R.id.rl_private))
        val page = started(settings, CommonWebViewActivity::class.java)
        // The WebView must load exactly the url extra the activity was started with.
        assertEquals(page.intent.getStringExtra("url"), shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertTrue(page.intent.getStringExtra("url")!!.startsWith("http"))
        click(page.findViewById<View>(R.id.rl_top_left))
        assertTrue(page.isFinishing)
    }
}
