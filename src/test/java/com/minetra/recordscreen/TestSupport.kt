/*
 * Provides helpers shared by the Robolectric tests here: launching the app as the launcher does,
 * reading what is on screen, and running the main looper. The looper runs only when told to, so
 * anything posted to it happens only inside click, idle or waitFor.
 */
package com.minetra.recordscreen

import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.minetra.recordscreen.ui.activity.MainSMActivity

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts the app as the launcher does: the activity of the package manager's launch intent.
 */
fun launchApp(): ActivityController<MainSMActivity> {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // The class comes from the manifest's launcher entry; the unchecked cast holds only while that
    // entry is MainSMActivity.
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(intent.component!!.className) as Class<MainSMActivity>
    // setup takes the activity through create, start and resume and makes it visible.
    return Robolectric.buildActivity(launcher, intent).setup()
}

/**
 * The texts of the views that are shown under root, in layout order.
 */
fun shownTexts(root: View): List<String> {
    // A hidden root hides everything below it, so fragments that are not shown drop out whole.
    if (!root.isShown) return emptyList()
    // Button, EditText and Switch are TextViews too, so their texts count; empty texts are
    // dropped.
    if (root is TextView) return listOf(root.text.toString()).filter { it.isNotEmpty() }
    if (root !is ViewGroup) return emptyList()
    return (0 until root.childCount).flatMap { shownTexts(root.getChildAt(it)) }
}

/**
 * Clicks the view and runs what the click posted to the main looper.
 */
fun click(view: View) {
    view.performClick()
    idle()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Runs the main looper until done() holds, for work that background threads hand back to it.
 */
fun waitFor(done: () -> Boolean) {
    // 400 rounds with a 25 ms sleep give about 10 seconds before the test fails.
    repeat(400) {
        idle()
        if (done()) return
        Thread.sleep(25)
    }
    throw AssertionError("timed out")
}

/**
 * Destroys the fragment's view and makes it again, as when the fragment comes back from the back stack.
 */
fun remakeView(fragment: Fragment) {
    // commitNow applies each step at once, so the view is destroyed and rebuilt before this
    // returns.
    fragment.fragmentManager!!.beginTransaction().detach(fragment).commitNow()
    fragment.fragmentManager!!.beginTransaction().attach(fragment).commitNow()
}
