/*
 * Lists the recorded videos saved through the greenDAO session from getDaoSession() and lets the
 * user rename, delete, trim, share or play each one. initData rebuilds the list on every onResume
 * and whenever an EventBus String equal to "update" arrives. Each rebuild first deletes rows whose
 * file is gone, then shows the remaining rows in reverse load order and attaches the item
 * callbacks. Those callbacks change videoBeans in place, then call notifyDataSetChanged. EventBus
 * registration lasts from onViewCreated to onDestroyView, so update can only run while a view
 * exists.
 */
package com.minetra.recordscreen.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.minetra.recordscreen.R
import com.minetra.recordscreen.base.BaseFragment
import com.minetra.recordscreen.bean.VideoBean
import com.minetra.recordscreen.db.DBRepository.getDaoSession
import com.minetra.recordscreen.ui.activity.SMTrimVideoActivity
import com.minetra.recordscreen.ui.adapter.VideoListAdapter
import com.minetra.recordscreen.ui.view.DeleteVideoDialog
import com.minetra.recordscreen.ui.view.EditVideoNameDialog
import com.minetra.recordscreen.ui.view.VideoLocationDialog
import com.minetra.recordscreen.utils.UtilsHelp.log
import com.minetra.recordscreen.utils.UtilsHelp.openAlbum
import com.minetra.recordscreen.utils.UtilsHelp.share
import kotlinx.android.synthetic.main.fragment_video_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.util.ArrayList

class VideoListFragment : BaseFragment() {

    var videoListAdapter: VideoListAdapter? = null
    /**
     * Reassigned on each reload to the list returned by the DAO. The positions passed to the item
     * callbacks are indexes into it.
     */
    private var videoBeans: ArrayList<VideoBean> = ArrayList()
    /**
     * These three dialogs are created anew each time one is opened, so each field holds only the
     * most recent dialog.
     */
    lateinit var editVideoNameDialog: EditVideoNameDialog
    lateinit var deleteVideoDialog: DeleteVideoDialog
    lateinit var videoLocationDialog: VideoLocationDialog
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_video_list, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        initView()
    }

    /**
     * Reloading on every resume means files deleted or added while another screen was in front,
     * such as the trim screen or the album, show up on return.
     */
    override fun onResume() {
        super.onResume()
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with the register in onViewCreated, so a new view registers again.
        EventBus.getDefault().unregister(this)
    }

    private fun initView() {
        // Sets up the header bar: the left area and right icon are hidden, and the right-hand text
        // becomes the button that opens the location dialog.
        tv_top_center.setText("视频")
        rl_top_left.visibility = View.GONE
        iv_top_right.visibility = View.GONE
        tv_top_right.setText("视频位置")

        tv_top_right.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                videoLocationDialog = VideoLocationDialog(activity!!, object : VideoLocationDialog.OnClick{
                    override fun onLeftClick() {

                    }

                    // Only the dialog's right button does anything; it opens the album through
                    // openAlbum. The left button has an empty handler.
                    override fun onRight() {
                        openAlbum(activity)
                    }

                })
                videoLocationDialog.show()
            }

        })
    }

    private fun initData() {
        videoBeans.clear()
        // Each loadAll call runs a fresh query, so the result reflects the database at that
        // moment. When there are no rows, the empty-state text is shown instead of the list.
        if (getDaoSession().videoBeanDao!!.loadAll() != null && getDaoSession().videoBeanDao!!.loadAll().size > 0) {
            var videoBeanList = getDaoSession().videoBeanDao!!.loadAll()
            // Entries whose video file no longer exists are removed from the database
            var missingVideoBeans: MutableList<VideoBean> = ArrayList()
            for (item in videoBeanList) {
                val file = File(item.location)
                if (!file.exists()) {
                    missingVideoBeans.add(item)
                }
            }
            for (i in missingVideoBeans.indices) {
                getDaoSession().videoBeanDao!!.delete(missingVideoBeans.get(i))
            }
            // The check runs again after pruning, because the pruning may have emptied the table.
            // For example, with 3 rows whose files are all missing, all 3 are deleted and the
            // empty state is shown.
            if (getDaoSession().videoBeanDao!!.loadAll() != null && getDaoSession().videoBeanDao!!.loadAll().size > 0) {
                log("", "query+++" + getDaoSession().videoBeanDao.loadAll().size)
                var videoBeanList = getDaoSession().videoBeanDao!!.loadAll()
                // reverse works in place on the loaded list. Rows returned as A, B, C are
                // displayed as C, B, A.
                videoBeans = videoBeanList as ArrayList<VideoBean>
                videoBeans.reverse()
                // A new layout manager and adapter are built on every reload. The safe calls skip
                // this when the synthetic view lookup returns null.
                val linearLayoutManager = LinearLayoutManager(activity)
                linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
                rv_list?.layoutManager = linearLayoutManager
                videoListAdapter = VideoListAdapter(activity, videoBeans)
                rv_list?.adapter = videoListAdapter
                videoListAdapter?.setOnItemOnClick(object :  VideoListAdapter.OnItemOnClick{
                    // pos indexes videoBeans. A non-empty name is written to the bean and saved
                    // with update; an empty name leaves the data unchanged and only shows a toast.
                    override fun OnEditOnClick(pos: Int) {
                        editVideoNameDialog =  EditVideoNameDialog(activity!!, object : EditVideoNameDialog.OnClick{
                            override fun onLeftClick() {

                            }

                            override fun onRight(msg: String) {
                                if (!TextUtils.isEmpty(msg)) {
                                    var editVideoBean = videoBeans[pos]
                                    editVideoBean.name = msg
                                    getDaoSession().videoBeanDao!!.update(editVideoBean)
                                    videoBeans[pos].name = msg
                                    videoListAdapter?.notifyDataSetChanged()
                                } else {
                                    var toast = Toast.makeText(activity, "名称不能为空！", Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        })
                        editVideoNameDialog.show()
                    }

                    override fun OnDeleteOnClick(pos: Int) {
                        deleteVideoDialog = DeleteVideoDialog(activity!!, object : DeleteVideoDialog.OnClick{
                            override fun onLeftClick() {

                            }

                            // The file is removed from disk first, then the database row, then the
                            // list entry, so all three stay in step. If this leaves the list
                            // empty, for example after deleting the only item, the list is swapped
                            // for the no-data text.
                            override fun onRight() {
                                var file = File(videoBeans[pos].location)
                                if(file.exists()){
                                    File(videoBeans[pos].location).delete()
                                }
                                getDaoSession().videoBeanDao.delete(videoBeans[pos])
                                videoBeans.removeAt(pos)
                                videoListAdapter?.notifyDataSetChanged()
                                if (videoBeans != null && videoBeans.size > 0) {
                                    tv_no_data.visibility = View.GONE
                                    rv_list.visibility = View.VISIBLE
                                } else {
                                    tv_no_data.visibility = View.VISIBLE
                                    rv_list.visibility = View.GONE
                                }
                            }
                        })
                        deleteVideoDialog.show()
                    }

                    // Opens the trim screen with the file path under the "videoPath" extra and
                    // request code 100. Any new file it produces shows up when onResume reloads
                    // the list.
                    override fun OnCutClick(pos: Int) {
                        val intent = Intent(activity, SMTrimVideoActivity::class.java)
                        intent.putExtra("videoPath", videoBeans[pos].location)
                        startActivityForResult(intent, 100)
                    }

                    override fun OnShareClick(pos: Int) {
                        share(activity, videoBeans[pos].location)
                    }

                    override fun OnPlayClick(pos: Int) {
                        val videoPath = videoBeans[pos].location
                        val file = File(videoPath)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            val uri = FileProvider.getUriForFile(activity!!, "com.minetra.recordscreen.provider", File(videoPath))
                            val intent = Intent(Intent.ACTION_VIEW)
                            //FLAG_GRANT_READ_URI_PERMISSION读取uri
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            intent.setDataAndType(uri, "video/*")
                            startActivity(intent)
                        } else {
                            // Before Android N, a plain file URI can be given to the viewer
                            // directly.
                            var intent = Intent(Intent.ACTION_VIEW)
                            intent.setDataAndType(Uri.fromFile(file), "video/*")
                            startActivity(intent);
                        }
                    }
                })
                tv_no_data?.visibility = View.GONE
                rv_list?.visibility = View.VISIBLE
            } else {
                tv_no_data?.visibility = View.VISIBLE
                rv_list?.visibility = View.GONE
            }
        } else {
            tv_no_data?.visibility = View.VISIBLE
            rv_list?.visibility = View.GONE
        }

    }

    /**
     * Runs on the main thread, so initData can touch the views. Any posted String other than
     * "update" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun update(msg: String) {
        if (msg.equals("update")) {
            initData()
        }
    }


}
