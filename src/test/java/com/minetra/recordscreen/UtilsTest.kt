/*
 * Checks the utility helpers on Robolectric's Android framework: date formatting and parsing,
 * Glide loads and Base64 encoding of a file, a three-step hand-off between background threads and
 * the main looper, and AppManager's activity stack. Glide and AppManager.instance are
 * process-wide, so one test tears Glide down after its loads and another empties the stack before
 * it starts.
 */
package com.minetra.recordscreen

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.util.Base64
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.minetra.recordscreen.utils.AppManager
import com.minetra.recordscreen.utils.DateUtil
import com.minetra.recordscreen.utils.ImageUtils
import com.minetra.recordscreen.utils.ThreadUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import java.io.File
import java.text.ParseException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    /** DateUtil's formats, parsing and days; a bad string gives null, 0 or ParseException. */
    @Test
    fun dateUtilFormatsAndParses() {
        val date = DateUtil.string2Date("2018-03-20 14:30", DateUtil.FORMAT_TYPE_8)!!
        assertEquals("2018年03月20日14时30分", DateUtil.date2String(date, DateUtil.FORMAT_TYPE_3))
        // Parsing and formatting both use the default time zone, so 14:30 comes back as 143000
        // whichever zone the test runs in.
        assertEquals("20180320143000", DateUtil.long2String(date.time, DateUtil.FORMAT_TYPE_DATE3))
        // A date-only format drops the time of day, so long2Date must equal midnight of
        // 2018-03-20, as parsing the bare date gives.
        assertEquals(DateUtil.string2Date("2018-03-20", DateUtil.FORMAT_TYPE_DATE), DateUtil.long2Date(date.time, DateUtil.FORMAT_TYPE_DATE))
        assertEquals(date.time, DateUtil.string2Long("2018-03-20 14:30", DateUtil.FORMAT_TYPE_8))
        // Text that does not fit the pattern gives null here and 0 from string2Long, while
        // dateToWeek at the end throws ParseException instead.
        assertNull(DateUtil.string2Date("昨天", DateUtil.FORMAT_TYPE_8))
        assertEquals(0L, DateUtil.string2Long("昨天", DateUtil.FORMAT_TYPE_8))
        assertEquals("周二", DateUtil.dateToWeek("2018-03-20", DateUtil.FORMAT_TYPE_DATE))
        assertEquals(2018, DateUtil.dateToYear("2018-03-20", DateUtil.FORMAT_TYPE_DATE))
        assertEquals(20, DateUtil.dateToDay("2018-03-20", DateUtil.FORMAT_TYPE_DATE))
        assertTrue(runCatching { DateUtil.dateToWeek("昨天", DateUtil.FORMAT_TYPE_DATE) }.exceptionOrNull() is ParseException)
    }

    /** Glide loads into an ImageView through a circle and a round-corner variant; imageToBase64 reads a file. */
    @Test
    fun imageUtilsLoadsAndEncodes() {
        val context = RuntimeEnvironment.getApplication()
        val file = File(context.cacheDir, "a.jpeg")
        val bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)
        // A real JPEG on disk feeds both the file-based round-corner load and imageToBase64.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Glide waits for a target's size: the layout params give it.
        val (circle, round) = List(2) { ImageView(context).apply { layoutParams = ViewGroup.LayoutParams(20, 20) } }
        ImageUtils.setCircleImage(context, bitmap, 0, circle)
        ImageUtils.setImageRoundCorner(context, file, round, 4)
        // Glide decodes off the main thread, so the drawables are checked only once waitFor's
        // condition holds.
        waitFor { circle.drawable != null && round.drawable != null }
        // Tearing Glide down stops its singleton from carrying threads and caches into later
        // tests.
        Glide.tearDown()
        // The expected text is the whole file in Base64 with DEFAULT flags, so imageToBase64 must
        // encode the bytes unchanged, line breaks included.
        assertEquals(Base64.encodeToString(file.readBytes(), Base64.DEFAULT), ImageUtils.imageToBase64(file.path))
        assertNull(ImageUtils.imageToBase64(""))
    }

    /** backToMainToBack hands each step's result on: background, main thread, then background again. */
    @Test
    fun threadUtilsHandsEachResultOn() {
        // A blocking queue carries the final string from the background thread to the test thread.
        val last = LinkedBlockingQueue<String>()
        ThreadUtils.backToMainToBack({ Looper.myLooper() == Looper.getMainLooper() }, { onMainBefore: Boolean ->
            "$onMainBefore,${Looper.myLooper() == Looper.getMainLooper()}"
        }, { steps: String -> last.put("$steps,${Looper.myLooper() == Looper.getMainLooper()}") })
        waitFor { last.isNotEmpty() }
        // Trace: step one runs off the main looper and yields false, step two on main makes
        // "false,true", step three off main appends ",false"; poll's one-second limit gives null
        // rather than hanging if nothing arrives.
        assertEquals("false,true,false", last.poll(1, TimeUnit.SECONDS))
    }

    /** The activity stack: the current one, finishing one, finishing all. */
    @Test
    fun appManagerKeepsTheStack() {
        val first = Robolectric.buildActivity(Activity::class.java).create().get()
        val second = Robolectric.buildActivity(Activity::class.java).create().get()
        val manager = AppManager.instance
        // The singleton may still hold activities from another test, so the stack is emptied
        // first.
        manager.finishAll()
        assertNull(manager.getCurrentActivity())
        manager.addActivity(first)
        manager.addActivity(second)
        assertEquals(second, manager.getCurrentActivity())
        manager.finishActivity(second)
        assertTrue(second.isFinishing)
        // finishActivity both finishes second and takes it off the stack, so first becomes current
        // again.
        assertEquals(first, manager.getCurrentActivity())
        manager.finishAll()
        assertTrue(first.isFinishing)
        assertNull(manager.getCurrentActivity())
    }
}
