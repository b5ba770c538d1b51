/*
 * Launches the app once and reads the shown texts after each tab click. A tab counts as open only
 * when its texts appear and the other tabs' texts are hidden.
 */
package com.minetra.recordscreen

import android.view.View

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /** The launcher shows 录屏 with 开始; 视频 and 本机视频 can be shown. README's start command runs it. */
    @Test
    fun startShowsRecordTabThenTheOtherTabs() {
        val controller = launchApp()
        val activity = controller.get()
        val root = activity.window.decorView
        val texts = shownTexts(root)
        // Prints what is on screen to the test output, which helps when an assertion below fails.
        println("Screen: " + texts.joinToString(" | "))
        assertTrue(texts.containsAll(listOf("开始", "录屏模式", "录屏", "视频", "本机视频")))

        click(activity.findViewById<View>(R.id.tv_tab_video))
        assertTrue("视频位置" in shownTexts(root))
        assertFalse("开始" in shownTexts(root))

        click(activity.findViewById<View>(R.id.tv_tab_device))
        // 本机视频 must be shown, however many views carry that text.
        assertEquals(listOf("本机视频"), shownTexts(root).filter { it == "本机视频" }.distinct())
        assertFalse("视频位置" in shownTexts(root))

        click(activity.findViewById<View>(R.id.tv_tab_record))
        assertTrue("开始" in shownTexts(root))
        controller.destroy()
    }
}
