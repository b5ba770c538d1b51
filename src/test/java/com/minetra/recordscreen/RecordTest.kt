/*
 * Runs Robolectric tests of recording from the record tab. FakeProjection answers the projection
 * binder calls with fixed values, and grantCapture returns it as the result of the app's capture
 * request. recorderOf reads the activity's private recorder so its settings can be checked. Before
 * stopping, the first test replaces the recorder's output with the tiny.mp4 resource, so saving
 * and listing run on a real file. The second test checks that record options survive a relaunch
 * and a rotation.
 */
package com.minetra.recordscreen

import android.Manifest
import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.media.MediaRecorder
import android.media.projection.IMediaProjection
import android.media.projection.IMediaProjectionCallback
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView

import com.minetra.recordscreen.constant.AppConstant
import com.minetra.recordscreen.db.DBRepository
import com.minetra.recordscreen.ui.activity.MainSMActivity
import com.minetra.recordscreen.utils.SPUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

import java.io.File
import java.time.Duration

/** The system's projection service, which Robolectric does not have. */
class FakeProjection : IMediaProjection.Stub() {
    override fun start(callback: IMediaProjectionCallback?) {}
    override fun stop() {}
    override fun canProjectAudio() = true
    override fun canProjectVideo() = true
    override fun canProjectSecureVideo() = false
    /**
     * Flags are returned unchanged, so the virtual display gets exactly the flags the app asked
     * for.
     */
    override fun applyVirtualDisplayFlags(flags: Int) = flags
    override fun registerCallback(callback: IMediaProjectionCallback?) {}
    override fun unregisterCallback(callback: IMediaProjectionCallback?) {}
    override fun getLaunchCookie(): ActivityOptions.LaunchCookie? = null
    override fun getTaskId() = -1
    override fun setLaunchCookie(cookie: ActivityOptions.LaunchCookie?) {}
    override fun setTaskId(taskId: Int) {}
    /**
     * Reporting the projection as valid keeps it usable for creating the virtual display.
     */
    override fun isValid() = true
    override fun notifyVirtualDisplayCreated(displayId: Int) {}
}

/** Answers the app's screen-capture request as the system does when the user allows it. */
fun grantCapture(activity: Activity) {
    // This is the capture intent the activity started for result; receiveResult matches it to its
    // request code so the result reaches the waiting callback.
    val request = shadowOf(activity).nextStartedActivityForResult
    // EXTRA_MEDIA_PROJECTION is the extra from which the platform's getMediaProjection takes the
    // projection binder.
    val data = Intent().putExtras(Bundle().apply { putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, FakeProjection()) })
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data)
}

/**
 * Reads the private mediaRecorder field by reflection; it is null while nothing records, as
 * checked right after stopping.
 */
fun recorderOf(activity: MainSMActivity): MediaRecorder? =
    MainSMActivity::class.java.getDeclaredField("mediaRecorder").apply { isAccessible = true }.get(activity) as MediaRecorder?

@RunWith(RobolectricTestRunner::class)
class RecordTest {

    /** 开始 → permissions → capture → recording with the stored settings; 结束 → a row in 视频. */
    @Test
    fun recordsWithTheStoredSettingsThenListsTheVideo() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // These are the stored settings the recording must follow: QUALITY_SHD appears as bit rate
        // 8000000, SCREEN_MODE_H as a width larger than the height, and audio on as the microphone
        // source.
        SPUtils.putString("SP_QUALITY", "QUALITY_SHD")
        SPUtils.putString("SCREEN_MODE", "SCREEN_MODE_H")
        SPUtils.putBoolean("SP_IS_OPEN_AUDIO", true)
        SPUtils.putBoolean("SP_IS_OPEN_SCAN", true)
        val controller = launchApp()
        val activity = controller.get()
        activity.stopRecord() // nothing records yet: harmless
        remakeView(activity.supportFragmentManager.fragments[0]) // the new view shows the time too
        val start = activity.findViewById<TextView>(R.id.tv_start)

        click(start)
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // Robolectric does not answer permission requests by itself, so the test grants both and
        // calls the activity's callback; 0 is PERMISSION_GRANTED.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO), intArrayOf(0, 0))
        // The recorder exists only after capture has been granted, which is why its checks follow
        // this call.
        grantCapture(activity)

        val recorder = shadowOf(recorderOf(activity)!!)
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.audioSource)
        assertEquals(MediaRecorder.VideoSource.SURFACE, recorder.videoSource)
        assertEquals(8000000, recorder.videoEncodingBitRate)
        assertTrue(recorder.videoWidth > recorder.videoHeight)
        val output = File(recorder.outputPath)
        assertEquals(AppConstant.rootDir, output.parent + "/")
        // The recording is written straight into rootDir under a fourteen-digit name.
        assertTrue(output.name.matches(Regex("\\d{14}\\.mp4")))
        assertEquals("结束", start.text)
        // The timer needs real time to pass: waitFor sleeps between looper runs, and any value
        // from one to nine seconds is accepted.
        waitFor { activity.findViewById<TextView>(R.id.tv_record_time).text.matches(Regex("00:00:0[1-9]")) }

        // Older videos in rootDir stay as they are: the newest file is the recording.
        for (name in listOf("20200101000000", "a", "z")) File(output.parent, "$name.mp4").apply { writeText(name); setLastModified(0) }
        // The encoder's file: a real small MP4, with the duration and frame that the host reports for it.
        javaClass.getResourceAsStream("/tiny.mp4").use { output.outputStream().use { out -> it.copyTo(out) } }
        // 125000 ms is the duration that the saved row must show as 2分5秒.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(output.path), ShadowMediaPlayer.MediaInfo(125000, 0))
        // The frame registered for time 1 is what the saved header image is made from.
        ShadowMediaMetadataRetriever.addFrame(output.path, 1L, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888))
        // Stopping releases the recorder and turns the button back to 开始.
        click(start)
        assertEquals("开始", start.text)
        assertEquals(null, recorderOf(activity))
        // Advances the main looper clock by one second so that work posted with a delay after
        // stopping gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))

        // single fails if any of the older files written above were saved as rows too.
        val row = DBRepository.getDaoSession().videoBeanDao.loadAll().single()
        assertEquals(output.path, row.location)
        // The bytes come from the same resource as in the device test, hence the same 12.95KB.
        assertEquals("12.95KB", row.size)
        assertEquals("2分5秒", row.timeLengh)
        assertTrue(File(row.header).exists() && row.header.startsWith(AppConstant.rootHeaderDir))
        val list = activity.findViewById<View>(R.id.tv_tab_video)
        // After stopping, the 视频 tab is selected and shows the new row's name.
        assertTrue(list.isSelected)
        assertTrue(row.name in shownTexts(activity.window.decorView))
        controller.destroy()
    }

    /** The mode dialog, the voice switch and turning the device store their values, shown again on the next start. */
    @Test
    fun recordOptionsAreStoredAndShownAgain() {
        // An empty mode is shown as 竖屏, and audio starts off.
        SPUtils.putString("SCREEN_MODE", "")
        SPUtils.putBoolean("SP_IS_OPEN_AUDIO", false)
        var controller = launchApp()
        var activity = controller.get()
        assertEquals("竖屏", activity.findViewById<TextView>(R.id.tv_screen_mode).text)
        click(activity.findViewById(R.id.rl_record_mode))
        // Choosing 横屏 stores SCREEN_MODE_H and closes the dialog.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_horizontal))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("SCREEN_MODE_H", SPUtils.getString("SCREEN_MODE"))
        click(activity.findViewById(R.id.switch_voice))
        assertTrue(SPUtils.getBoolean("SP_IS_OPEN_AUDIO"))
        controller.destroy()

        // A fresh activity must read both stored values back.
        controller = launchApp()
        activity = controller.get()
        assertEquals("横屏", activity.findViewById<TextView>(R.id.tv_screen_mode).text)
        assertTrue(activity.findViewById<Switch>(R.id.switch_voice).isChecked)
        // Turning the device to portrait overrides the chosen mode and stores SCREEN_MODE_V.
        controller.configurationChange(Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_PORTRAIT })
        assertEquals("SCREEN_MODE_V", SPUtils.getString("SCREEN_MODE"))
        controller.destroy()
    }
}
