/*
 * Runs the main screen and the whole recording cycle. startRecord checks storage permission, and
 * microphone permission when audio is on, then asks for screen capture. onActivityResult builds a
 * MediaRecorder and a virtual display that mirrors the screen into it, and stopRecord tears both
 * down. A non-null mediaRecorder is the only record of an active recording; the float button reads
 * it to choose which event to post. String events on EventBus switch tabs and show or remove the
 * float button.
 */
package com.minetra.recordscreen.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.lzf.easyfloat.permission.PermissionUtils
import com.minetra.recordscreen.R
import com.minetra.recordscreen.constant.AppConstant
import com.minetra.recordscreen.ui.fragment.DeviceVideoListFragment
import com.minetra.recordscreen.ui.fragment.RecordFragment
import com.minetra.recordscreen.ui.fragment.VideoListFragment
import com.minetra.recordscreen.utils.DateUtil
import com.minetra.recordscreen.utils.SPUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.io.File

/**
 * The launcher: the tabs 录屏, 视频 and 本机视频, the screen recording itself and the float menu.
 */
class MainSMActivity : AppCompatActivity() {

    /**
     * Kept as its own field so onActivityResult can tell this fragment that recording began.
     */
    private val recordFragment = RecordFragment()
    /**
     * Index order matches tabs in onCreate: 0 录屏, 1 视频, 2 本机视频. onEvent's "scan" relies on index
     * 1.
     */
    private val fragments = arrayOf(recordFragment, VideoListFragment(), DeviceVideoListFragment())
    private lateinit var tabs: Array<TextView>
    private var currentFragment: Fragment? = null

    private val projectionManager by lazy { getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager }
    private var mediaProjection: MediaProjection? = null
    private var mediaRecorder: MediaRecorder? = null
    private var virtualDisplay: VirtualDisplay? = null
    /**
     * The overlay button while it is on screen, null otherwise.
     */
    private var floatView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tabs = arrayOf(findViewById(R.id.tv_tab_record), findViewById(R.id.tv_tab_video), findViewById(R.id.tv_tab_device))
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { showTab(index) } }
        EventBus.getDefault().register(this)
        showTab(0)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // The overlay was added to the window manager rather than to this activity's layout, so it
        // is taken off here.
        removeFloatMenu()
        super.onDestroy()
    }

    /**
     * A tab's fragment is added the first time it is shown and after that only shown and hidden,
     * so each keeps its view and its EventBus registration.
     */
    private fun showTab(index: Int) {
        val fragment = fragments[index]
        val transaction = supportFragmentManager.beginTransaction()
        currentFragment?.let { transaction.hide(it) }
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.fl_content, fragment)
        // "scan" may come while the app is in the background, after a recording from the float menu.
        transaction.commitNowAllowingStateLoss()
        currentFragment = fragment
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
    }

    /**
     * Asks for the permissions that recording needs (the microphone only with SP_IS_OPEN_AUDIO),
     * then for screen capture. Recording starts in onActivityResult.
     */
    fun startRecord() {
        val permissions = arrayListOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The preference is read on every call, so turning audio on later adds the microphone
        // request on the next start.
        if (SPUtils.getBoolean("SP_IS_OPEN_AUDIO")) permissions.add(Manifest.permission.RECORD_AUDIO)
        // Only permissions not yet granted are requested, so a call with all of them granted goes
        // straight to the capture prompt.
        val missing = permissions.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toTypedArray(), REQUEST_PERMISSIONS)
        } else {
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CAPTURE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any denial, or an empty result when the request is cancelled, ends here with no capture
        // prompt and no message.
        if (requestCode == REQUEST_PERMISSIONS && grantResults.isNotEmpty()
            && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            startRecord()
        }
    }

    /**
     * With screen capture granted, records the screen into AppConstant.rootDir as
     * <yyyyMMddHHmmss>.mp4 with the stored SP_QUALITY, SCREEN_MODE and SP_IS_OPEN_AUDIO.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A refused capture prompt, another request code or a missing intent returns here without
        // changing any state.
        if (requestCode != REQUEST_CAPTURE || resultCode != Activity.RESULT_OK || data == null) return
        // getMediaProjection gives null when the result is not RESULT_OK; recording then does not
        // start.
        val projection = projectionManager.getMediaProjection(resultCode, data) ?: return
        // A callback must be registered before a virtual display is made.
        projection.registerCallback(object : MediaProjection.Callback() {}, null)

        val audio = SPUtils.getBoolean("SP_IS_OPEN_AUDIO")
        val metrics = resources.displayMetrics
        // Example for a 1080 by 2340 portrait screen: longSide is 2340 and shortSide is 1080.
        // SCREEN_MODE_H records 2340 by 1080, and SCREEN_MODE_AUTO follows the current
        // orientation, here 1080 by 2340. Any other value records upright at 1080 by 2340.
        val longSide = Math.max(metrics.widthPixels, metrics.heightPixels)
        val shortSide = Math.min(metrics.widthPixels, metrics.heightPixels)
        val (width, height) = when (SPUtils.getString("SCREEN_MODE")) {
            "SCREEN_MODE_H" -> Pair(longSide, shortSide)
            "SCREEN_MODE_AUTO" -> Pair(metrics.widthPixels, metrics.heightPixels)
            else -> Pair(shortSide, longSide)
        }
        // Rates in bits per second: QUALITY_STADARD gives 2 Mbit/s, QUALITY_SHD 8 Mbit/s, and any
        // other value 5 Mbit/s.
        val bitRate = when (SPUtils.getString("SP_QUALITY")) {
            "QUALITY_STADARD" -> 2 * 1000 * 1000
            "QUALITY_SHD" -> 8 * 1000 * 1000
            else -> 5 * 1000 * 1000
        }
        // The directory must exist before prepare(), which opens the output file.
        File(AppConstant.rootDir).mkdirs()

        val recorder = MediaRecorder()
        // MediaRecorder requires sources before setOutputFormat and encoders after it, so the
        // audio source and the audio encoder are each set at their own step.
        if (audio) recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setOutputFile(AppConstant.rootDir + DateUtil.getCurrentDateStr(DateUtil.FORMAT_TYPE_DATE3) + ".mp4")
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        if (audio) recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        recorder.setVideoSize(width, height)
        recorder.setVideoFrameRate(30)
        recorder.setVideoEncodingBitRate(bitRate)
        // prepare() must come before recorder.surface is read below, since the recorder has no
        // usable input surface until then.
        recorder.prepare()
        // AUTO_MIRROR makes the virtual display copy the device screen, and its frames go into the
        // recorder's input surface at the chosen width and height.
        virtualDisplay = projection.createVirtualDisplay("RecordScreen", width, height, metrics.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.surface, null, null)
        recorder.start()
        // The fields are set only after start() returns, so stopRecord never sees a recorder that
        // was not started.
        mediaProjection = projection
        mediaRecorder = recorder
        recordFragment.startRecordUpdateView()
    }

    /**
     * Stops and releases the recorder, the virtual display and the projection. Nothing happens
     * when nothing records.
     */
    fun stopRecord() {
        // The recorder stops first, so the file is finished while its input display and the
        // projection still exist.
        mediaRecorder?.run {
            try {
                stop()
            } catch (e: RuntimeException) {
                // stop() throws when no frame was recorded; the recorder is released all the same.
                e.printStackTrace()
            }
            release()
        }
        virtualDisplay?.release()
        mediaProjection?.stop()
        // Nulling marks the app as idle. The float button then posts menuRecordType1, and a second
        // stopRecord finds nothing to release.
        mediaRecorder = null
        virtualDisplay = null
        mediaProjection = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: String) {
        when (msg) {
            "scan" -> showTab(1)
            "float1" -> showFloatMenu()
            "float0" -> removeFloatMenu()
        }
    }

    /**
     * Puts the record button over other apps. Without the overlay permission the system's
     * screen for it opens instead.
     */
    private fun showFloatMenu() {
        if (!PermissionUtils.checkPermission(this)) {
            // No button is added on this pass; a later "float1" event must come after the user
            // grants the permission.
            startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
            return
        }
        // Only one overlay button exists at a time; a repeated "float1" is ignored.
        if (floatView != null) return
        val button = TextView(this)
        button.text = "录屏"
        button.setTextColor(ContextCompat.getColor(this, android.R.color.white))
        button.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        button.setPadding(32, 24, 32, 24)
        button.setOnClickListener {
            // The current recording state picks the event: menuRecordType1 when idle,
            // menuRecordType0 while recording.
            EventBus.getDefault().post(if (mediaRecorder == null) "menuRecordType1" else "menuRecordType0")
        }
        // From Android O, overlays must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE serves older
        // releases.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else WindowManager.LayoutParams.TYPE_PHONE
        // FLAG_NOT_FOCUSABLE keeps key input and focus with the app underneath, while the button
        // still takes touches.
        val params = WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        windowManager.addView(button, params)
        floatView = button
    }

    private fun removeFloatMenu() {
        // Does nothing when no button is shown, so onDestroy can call it unconditionally.
        floatView?.let { windowManager.removeView(it) }
        floatView = null
    }

    companion object {
        private const val REQUEST_PERMISSIONS = 1
        private const val REQUEST_CAPTURE = 2
    }
}
