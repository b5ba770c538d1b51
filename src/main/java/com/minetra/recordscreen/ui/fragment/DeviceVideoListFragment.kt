/*
 * Lists the device's videos from the MediaStore external video table, newest first, and lets the
 * user rename, delete, trim, share or play each one. Each onResume hands queryDevVideo to
 * ThreadUtils.backToMain, whose second lambda gets the list and rebuilds the RecyclerView adapter
 * and item callbacks. Rename and delete also run their ContentResolver call in the first lambda
 * and use the returned row count in the second. That second lambda then updates videoBeans by
 * position and notifies the adapter, so the list and the adapter stay in step without a new query.
 */
package com.minetra.recordscreen.ui.fragment

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.annotation.WorkerThread
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.minetra.recordscreen.R
import com.minetra.recordscreen.base.BaseFragment
import com.minetra.recordscreen.bean.VideoBean
import com.minetra.recordscreen.ui.activity.SMTrimVideoActivity
import com.minetra.recordscreen.ui.adapter.VideoListAdapter
import com.minetra.recordscreen.ui.view.DeleteVideoDialog
import com.minetra.recordscreen.ui.view.EditVideoNameDialog
import com.minetra.recordscreen.utils.ThreadUtils
import com.minetra.recordscreen.utils.UtilsHelp
import java.io.File
import java.util.ArrayList

class DeviceVideoListFragment : BaseFragment(){

    /**
     * Null until the first query finishes, and replaced by a new adapter on every resume.
     */
    var videoListAdapter: VideoListAdapter?=null
    /**
     * Starts empty and is replaced by each query result; it really holds the mutable list built by
     * queryDevVideo, which the delete path depends on when it removes an entry.
     */
    private var videoBeans: List<VideoBean> = ArrayList()
    /**
     * Both dialogs are created anew on each edit or delete click, so they are only read after such
     * a click has assigned them.
     */
    lateinit var deleteVideoDialog: DeleteVideoDialog
    lateinit var editVideoNameDialog: EditVideoNameDialog

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_video_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the static header is set up here; loading is left to onResume so the list is
        // re-queried after returning from trimming, playing or sharing.
        initView()

    }

    override fun onResume() {
        super.onResume()
        initData()
    }

    private fun initView() {
        // The header gets a fixed title and its left button is hidden.
        val tvTopCenter = view!!.findViewById<TextView>(R.id.tv_top_center)
        tvTopCenter.text="本机视频"
        val rlTopLeft = view!!.findViewById<RelativeLayout>(R.id.rl_top_left)
        rlTopLeft.visibility=View.GONE
    }

    private fun initData() {

        // The first lambda is the @WorkerThread MediaStore query; the second receives its list and
        // does all view work.
        ThreadUtils.backToMain<List<VideoBean>>({
            queryDevVideo()
        }, {
            videoBeans=it
            // Layout manager and adapter are rebuilt on every resume rather than updating the
            // existing adapter.
            val linearLayoutManager = LinearLayoutManager(activity)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            val rvList = view!!.findViewById<RecyclerView>(R.id.rv_list)
            rvList.layoutManager = linearLayoutManager
            videoListAdapter = VideoListAdapter(activity, videoBeans)
            rvList.adapter = videoListAdapter
            videoListAdapter?.setOnItemOnClick(object : VideoListAdapter.OnItemOnClick{
                override fun OnEditOnClick(pos: Int) {
                    editVideoNameDialog = EditVideoNameDialog(requireActivity(), object : EditVideoNameDialog.OnClick{
                        override fun onLeftClick() {
                        }

                        // An empty name only shows a toast; nothing is written to MediaStore.
                        override fun onRight(msg: String) {
                            if (!TextUtils.isEmpty(msg)){
                                // The bean is taken before the worker call, so the update targets
                                // its MediaStore _ID.
                                val videoBean = videoBeans[pos]
                                ThreadUtils.backToMain<Int>({
                                    updateVideo(msg, videoBean)
                                }, {
                                    // The result is the number of rows updated: 1 when the _ID
                                    // matched, 0 when it did not, and -1 when the fragment had no
                                    // activity.
                                    if (it == 1){
                                        // Only the in-memory name changes; the list is not queried
                                        // again until the next resume.
                                        videoBeans[pos].name = msg
                                        videoListAdapter?.notifyDataSetChanged()
                                    }else{
                                        Toast.makeText(activity, "改名失败", Toast.LENGTH_SHORT).show()
                                    }
                                })
                            }else{
                                Toast.makeText(activity, "名称不能为空！", Toast.LENGTH_SHORT).show()
                            }
                        }

                    })
                    editVideoNameDialog.show()
                }

                override fun OnDeleteOnClick(pos: Int) {
                    deleteVideoDialog = DeleteVideoDialog(requireActivity(), object :
                        DeleteVideoDialog.OnClick {
                        override fun onLeftClick() {
                        }

                        override fun onRight() {
                            // getOrNull makes an out-of-range position do nothing instead of
                            // throwing.
                            val videoBean = videoBeans.getOrNull(pos)
                            if (videoBean!=null){
                                ThreadUtils.backToMain<Int>({
                                    delVideo(videoBean)
                                }, {
                                    if (it == 1){
                                        // The file is removed from disk only after its MediaStore
                                        // row, so a failed delete keeps both.
                                        if (File(videoBean.location).exists()) {
                                            File(videoBean.location).delete()
                                        }
                                        (videoBeans as MutableList).removeAt(pos)
                                        videoListAdapter?.notifyDataSetChanged()
                                        // Same empty-state switch as after loading, so deleting
                                        // the last video shows the no-data text.
                                        if (videoBeans.size > 0) {
                                            view!!.findViewById<TextView>(R.id.tv_no_data)
                                                .visibility = View.GONE
                                            view!!.findViewById<RecyclerView>(R.id.rv_list)
                                                .visibility = View.VISIBLE
                                        } else {
                                            view!!.findViewById<TextView>(R.id.tv_no_data)
                                                .visibility = View.VISIBLE
                                            view!!.findViewById<RecyclerView>(R.id.rv_list)
                                                .visibility = View.GONE
                                        }
                                    }else{
                                        Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show()
                                    }
                                })
                            }
                        }
                    })
                    deleteVideoDialog.show()
                }

                override fun OnCutClick(pos: Int) {
                    val intent = Intent(requireActivity(), SMTrimVideoActivity::class.java)
                    // The trim screen gets the file path under the "videoPath" extra with request
                    // code 100.
                    intent.putExtra("videoPath", videoBeans[pos].location)
                    startActivityForResult(intent, 100)
                }

                override fun OnShareClick(pos: Int) {
                    UtilsHelp.share(activity, videoBeans[pos].location)
                }

                override fun OnPlayClick(pos: Int) {
                    val path =videoBeans[pos].location
                    val file = File(path)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //第二个参数即为上面在Manifests文件中添加的provider节点的authorities属性
                        val videoUri = FileProvider.getUriForFile(requireActivity(), "com.minetra.recordscreen.provider", File(path))
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.setDataAndType(videoUri, "video/*")
                        startActivity(intent)
                    } else {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.fromFile(file), "video/*")
                        startActivity(intent)
                    }
                }

            })

            // With no videos, the empty-state text replaces the list.
            view!!.findViewById<TextView>(R.id.tv_no_data).visibility=if (videoBeans.isEmpty()) View.VISIBLE else View.GONE
            rvList.visibility=if (videoBeans.isEmpty()) View.GONE else View.VISIBLE
        })

    }
    /**
     * Renames by writing DISPLAY_NAME on the row whose _ID matches; only the MediaStore name
     * changes, and the file keeps its path. Returns the updated row count, or -1 when detached.
     */
    @WorkerThread
    fun updateVideo(msg:String,videoBean: VideoBean):Int{
        val activity = activity ?: return -1
        val contentValues = ContentValues()
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, msg)
        return activity.contentResolver.update(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            contentValues,
            MediaStore.Video.Media._ID + " = ?",
            arrayOf(videoBean.id.toString()))
    }
    /**
     * Deletes only the MediaStore row with this _ID and returns the deleted row count, or -1 when
     * detached; removing the file itself is left to the caller.
     */
    @WorkerThread
    fun delVideo(videoBean: VideoBean):Int{
        val activity = activity ?: return -1
        return activity.contentResolver.delete(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            "${MediaStore.MediaColumns._ID} = ?",
            arrayOf(videoBean.id.toString()))
    }

    /**
     * 遍历系统媒体库，按添加时间倒序查询本机全部视频
     */
    @WorkerThread
    private fun queryDevVideo(): List<VideoBean> {
        // Stays empty, and is returned empty, when the fragment has no activity.
        val queryListVideoBean: MutableList<VideoBean> = mutableListOf()
        val activity = activity
        if (activity!=null) {
            val projection = arrayOf(
                MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED
            )
            // Sorting by DATE_ADDED DESC puts the most recently added videos first.
            val cursor = activity.contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                MediaStore.Video.Media.DATE_ADDED + " DESC"
            )
            // moveToFirst is false for a cursor with no rows, which leaves the result empty.
            if (cursor!!.moveToFirst()) {
                do{
                    val path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))
                    val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID))
                    val name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME))
                    val duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))
                    val size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE))
                    // DATE_ADDED is read as a string and stored unformatted.
                    val time = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED))
                    val videoBean = VideoBean()
                    videoBean.createTime = time
                    videoBean.name = name
                    videoBean.size = UtilsHelp.getSize(size)
                    videoBean.location = path
                    // header also gets the file path, the same value as location.
                    videoBean.header = path
                    videoBean.id = id
                    // Precision 4 covers days through seconds, so milliseconds are dropped; a
                    // video shorter than one second gives an empty string.
                    videoBean.timeLengh = millis2FitTimeSpan(duration, 4)
                    queryListVideoBean.add(videoBean)
                }while (cursor.moveToNext())
            }
            cursor.close()
        }

        return queryListVideoBean
    }

    /**
     * Splits a duration into units from largest to smallest, appending each non-zero amount with
     * its unit name. Example with 3723500 and precision 4: days are skipped, 3723500/3600000 gives
     * 1 hour with 123500 left, that gives 2 minutes with 3500 left, then 3 seconds, and the
     * remaining 500 ms is never reached. Returns null for a non-positive duration or precision.
     */
    fun millis2FitTimeSpan(millis: Long, precision: Int): String? {
        var millis = millis
        if (millis <= 0 || precision <= 0) return null
        val sb = StringBuilder()
        val units = arrayOf("天", "小时", "分钟", "秒", "毫秒")
        val unitLen = intArrayOf(86400000, 3600000, 60000, 1000, 1)
        // Capped at 5, the length of both unit arrays, so the loop cannot index past them.
        val precision = if (precision > 5) 5 else precision
        for (i in 0 until precision) {
            // Units larger than the remaining time are skipped, so no zero amounts appear.
            if (millis >= unitLen[i]) {
                val mode = millis / unitLen[i]
                millis -= mode * unitLen[i]
                sb.append(mode).append(units[i])
            }
        }
        return sb.toString()
    }
}
