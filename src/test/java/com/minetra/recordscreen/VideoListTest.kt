/*
 * Drives the main activity's video tab end to end: it seeds the DAO with recordings, launches the
 * app, opens the tab and works through each row action in turn. All steps share one list and one
 * DAO, so each assertion depends on the renames and deletions made before it.
 */
package com.minetra.recordscreen

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.minetra.recordscreen.bean.VideoBean
import com.minetra.recordscreen.constant.AppConstant
import com.minetra.recordscreen.db.DBRepository
import com.minetra.recordscreen.ui.activity.MainSMActivity
import com.minetra.recordscreen.ui.activity.SMTrimVideoActivity
import com.minetra.recordscreen.utils.VideoUtil

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.io.File

/** Clicks the action id of the row at pos of the list. */
fun clickRow(list: RecyclerView, pos: Int, id: Int) = click(list.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById(id))

/** A content URI of the app's FileProvider. */
fun assertProviderUri(uri: Uri?) = assertEquals("content://com.minetra.recordscreen.provider", "${uri?.scheme}://${uri?.authority}")

@RunWith(RobolectricTestRunner::class)
class VideoListTest {

    // Each test starts Glide loads, so its singleton is torn down afterwards instead of being
    // shared with the next test.
    @After
    fun tearDownGlide() = Glide.tearDown()

    // Writes a real file named after the video so the list treats it as present; the null id is
    // filled in by insert, which the later load by old.id relies on.
    private fun video(name: String, header: String? = null): VideoBean {
        val file = File(AppConstant.rootDir, "$name.mp4")
        file.parentFile.mkdirs()
        file.writeText(name)
        return VideoBean(null, name, name, "1.00KB", file.path, header, "5秒")
    }

    /** Rows from the database, newest first and pruned, with their five actions and 视频位置. */
    @Test
    fun listsTheRecordingsAndActsOnThem() {
        // Three rows go in: old with a file, gone with no file on disk, and new with a file and a
        // header image, inserted last.
        val dao = DBRepository.getDaoSession().videoBeanDao
        val header = VideoUtil.saveImageToSDForEdit(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), AppConstant.rootHeaderDir, "new.jpeg")
        val old = video("old")
        dao.insert(old)
        dao.insert(VideoBean(null, "gone", "gone", "1.00KB", AppConstant.rootDir + "gone.mp4", null, "5秒"))
        dao.insert(video("new", header))
        val controller = launchApp()
        val main: MainSMActivity = controller.get()
        click(main.findViewById(R.id.tv_tab_video))
        val fragment = main.supportFragmentManager.fragments[1].view!!
        val list = fragment.findViewById<RecyclerView>(R.id.rv_list)
        val names = { (0 until list.adapter!!.itemCount).map { (list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_name)).text.toString() } }
        assertEquals(listOf("new", "old"), names())
        // Only two rows remain, so the row whose file is missing is deleted from the DAO, not just
        // hidden; the last insert is listed first.
        assertEquals(2, dao.count())
        // The header image loads asynchronously, so the check waits for the first row's drawable.
        waitFor { list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.iv_header).drawable != null }

        clickRow(list, 1, R.id.tv_edit)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_name).setText("旧的")
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right))
        clickRow(list, 0, R.id.tv_edit)
        // Nothing is typed this time, so confirming an empty name is refused with a toast and the
        // row keeps its name.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right))
        assertEquals("名称不能为空！", ShadowToast.getTextOfLatestToast())
        idle()
        assertEquals(listOf("new", "旧的"), names())
        // Clearing the session drops cached entities, so load reads the renamed row back from the
        // database.
        DBRepository.getDaoSession().clear()
        assertEquals("旧的", dao.load(old.id).name)

        clickRow(list, 1, R.id.tv_cut)
        // nextStartedActivity takes each started intent off Robolectric's queue, so every check
        // sees the intent of the click just before it.
        val trim = shadowOf(main).nextStartedActivity
        assertEquals(SMTrimVideoActivity::class.java.name, trim.component!!.className)
        assertEquals(old.location, trim.getStringExtra("videoPath"))
        clickRow(list, 1, R.id.tv_share)
        // Share starts a chooser that wraps the send intent under EXTRA_INTENT.
        val send = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "video/*", send.action to send.type)
        assertProviderUri(send.getParcelableExtra(Intent.EXTRA_STREAM))
        clickRow(list, 1, R.id.tv_play)
        val play = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "video/*", play.action to play.type)
        assertProviderUri(play.data)

        clickRow(list, 0, R.id.tv_delete)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right))
        idle()
        assertEquals(listOf("旧的"), names())
        // Deleting row 0, the new recording, removes its file as well as its row.
        assertFalse(File(AppConstant.rootDir, "new.mp4").exists())
        assertEquals(1, dao.count())
        clickRow(list, 0, R.id.tv_delete)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right))
        // With the last row deleted, the empty-list view shows.
        assertEquals(View.VISIBLE, fragment.findViewById<View>(R.id.tv_no_data).visibility)

        click(fragment.findViewById(R.id.tv_top_right))
        // The top-right button opens a dialog showing the recordings folder; confirming it opens
        // the media store's video collection.
        assertEquals(AppConstant.rootDir, ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_location).text)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right))
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, shadowOf(main).nextStartedActivity.data)
        remakeView(main.supportFragmentManager.fragments[1]) // registers for "update" again
        controller.destroy()
    }
}
