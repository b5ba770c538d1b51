/*
 * Runs Robolectric tests of the device-video tab against a MediaProvider instance. Each test
 * copies the tiny.mp4 resource into Movies and MediaStore through deviceVideo, then opens the tab
 * with openDeviceList. It drives rows and dialogs, checking both the list and the provider. JUnit
 * builds a new instance per test, so each test gets its own provider and launched app, which close
 * destroys.
 */
package com.minetra.recordscreen

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView

import com.android.providers.media.MediaProvider
import com.minetra.recordscreen.constant.AppConstant
import com.minetra.recordscreen.ui.activity.SMTrimVideoActivity

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.mp4parser.IsoFile
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.io.File

@RunWith(RobolectricTestRunner::class)
class DeviceVideoTest {

    /**
     * This is set up before launchApp runs in the next field, so the app's first MediaStore query
     * already reaches this provider under the authority media.
     */
    private val media = Robolectric.setupContentProvider(MediaProvider::class.java, "media")
    private val controller = launchApp()

    @After
    fun close() {
        controller.destroy()
    }

    /** A copy of the fixture in the device's Movies folder, added to MediaStore. */
    private fun deviceVideo(name: String, added: Long, duration: Long): File {
        val file = File(Environment.getExternalStorageDirectory(), "Movies/$name")
        file.parentFile.mkdirs()
        javaClass.getResourceAsStream("/tiny.mp4").use { file.outputStream().use { out -> it.copyTo(out) } }
        val values = ContentValues()
        values.put(MediaStore.Video.Media.DATA, file.path)
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name)
        values.put(MediaStore.Video.Media.DURATION, duration)
        values.put(MediaStore.Video.Media.SIZE, file.length())
        // DATE_ADDED decides the list order, newest first: 200 is listed before 100.
        values.put(MediaStore.Video.Media.DATE_ADDED, added)
        media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        return file
    }

    private fun openDeviceList(): Pair<Activity, RecyclerView> {
        val main = controller.get()
        click(main.findViewById(R.id.tv_tab_device))
        // The device tab is the activity's second fragment. Its adapter appears only once loading
        // is done, hence waitFor rather than a single idle.
        val list = main.supportFragmentManager.fragments[1].view!!.findViewById<RecyclerView>(R.id.rv_list)
        waitFor { list.adapter != null }
        return main to list
    }

    private fun names(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        // findViewHolderForAdapterPosition finds only rows that are laid out, so this reads every
        // row only while all of them fit on screen.
        list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_name).text.toString()
    }

    private fun mediaNames(): List<String> {
        // Rows come back in _id order, i.e. insertion order, regardless of the list's own order.
        media.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Video.Media.DISPLAY_NAME), null, null, "_id")
            .use { return generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList() }
    }

    /** The device's videos newest first with size and length; rename and delete go to MediaStore. */
    @Test
    fun listsRenamesAndDeletesDeviceVideos() {
        val older = deviceVideo("a.mp4", 100, 3000)
        deviceVideo("b.mp4", 200, 125000)
        val (_, list) = openDeviceList()
        assertEquals(listOf("b.mp4", "a.mp4"), names(list))
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // Row 0 is b.mp4. The fixture's byte count formats to 12.95KB, and its stored 125000 ms is
        // 2 minutes 5 seconds.
        assertEquals("12.95KB", row.findViewById<TextView>(R.id.tv_size).text)
        assertEquals("2分钟5秒", row.findViewById<TextView>(R.id.tv_time).text)

        clickRow(list, 0, R.id.tv_edit)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_name).setText("c.mp4")
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right))
        // The rename completes asynchronously, and the renamed row keeps its place at the top.
        waitFor { names(list) == listOf("c.mp4", "a.mp4") }
        // In _id order the renamed b.mp4, now c.mp4, comes second.
        assertEquals(listOf("a.mp4", "c.mp4"), mediaNames())

        // Row 1 is the older a.mp4, and tv_right in the confirmation dialog deletes it.
        clickRow(list, 1, R.id.tv_delete)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right))
        waitFor { names(list) == listOf("c.mp4") }
        // Deleting removes the file on disk as well as the MediaStore row.
        assertFalse(older.exists())
        assertEquals(listOf("c.mp4"), mediaNames())
    }

    /** The row's trim action; 1 s..2 s of the fixture becomes a new MP4 of 1 s; an empty cut is refused. */
    @Test
    fun trimsTheChosenPart() {
        deviceVideo("a.mp4", 100, 3000)
        val (main, list) = openDeviceList()
        clickRow(list, 0, R.id.tv_cut)
        val trim = Robolectric.buildActivity(SMTrimVideoActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val start = trim.findViewById<SeekBar>(R.id.sb_start)
        val end = trim.findViewById<SeekBar>(R.id.sb_end)
        // The end bar starts at the stored duration of 3000 ms.
        assertEquals(3000, end.progress)
        start.progress = 2000
        end.progress = 2000
        click(trim.findViewById(R.id.tv_top_right))
        // Equal start and end make an empty cut, which is refused with a toast before any output
        // folder is created.
        assertEquals("结束时间需晚于开始时间", ShadowToast.getTextOfLatestToast())
        assertFalse(File(AppConstant.rootDir).exists())

        start.progress = 1000
        click(trim.findViewById(R.id.tv_top_right))
        waitFor { trim.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(trim).resultCode)
        val cut = File(AppConstant.rootDir).listFiles()!!.single()
        val header = IsoFile(cut.path).use { it.movieBox.movieHeaderBox }
        // The header duration is converted from timescale units to milliseconds: 2000 − 1000 =
        // 1000 ms.
        assertEquals(1000, header.duration * 1000 / header.timescale)
        val scan = shadowOf(trim.application).broadcastIntents.last()
        // The new file is announced to the media scanner with its path as the intent data.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE to cut.path, scan.action to scan.data!!.path)
    }
}
