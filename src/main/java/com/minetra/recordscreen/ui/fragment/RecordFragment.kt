/*
 * Drives the screen-recording screen: it starts and stops recording through MainSMActivity, shows
 * an elapsed-time counter, and stores the record mode and audio switch through SPUtils. A start
 * tap calls the activity's startRecord, and startRecordUpdateView switches the button to 结束 and
 * starts a one-second Timer whose ticks go through handler to the time label. Stopping calls the
 * activity's stopRecord and clears the counter. A second later it registers the newest file in
 * AppConstant.rootDir as a VideoBean with thumbnail and duration, then posts "update" on EventBus.
 * mainActivity is set only in initData on resume, so that must run before any start or stop path.
 */
package com.minetra.recordscreen.ui.fragment

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import com.snmi.module.base.utils.CodeUtil
import com.minetra.recordscreen.R
import com.minetra.recordscreen.base.BaseFragment
import com.minetra.recordscreen.bean.VideoBean
import com.minetra.recordscreen.constant.AppConstant
import com.minetra.recordscreen.db.DBRepository
import com.minetra.recordscreen.ui.activity.MainSMActivity
import com.minetra.recordscreen.ui.activity.SetingActivity
import com.minetra.recordscreen.ui.view.RecordModeDialog
import com.minetra.recordscreen.utils.DateUtil
import com.minetra.recordscreen.utils.SPUtils
import com.minetra.recordscreen.utils.TagUtils
import com.minetra.recordscreen.utils.UtilsHelp
import com.minetra.recordscreen.utils.VideoUtil

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class RecordFragment : BaseFragment() {

    /**
     * Assigned in initData on each resume by casting the host activity, so preRecord and
     * stopRecord must not run before the first onResume.
     */
    lateinit var mainActivity: MainSMActivity
    private var task: TimerTask? = null
    private var timer: Timer? = null
    /**
     * Elapsed seconds: raised by one per tick message in handler and reset to 0 by stopTime.
     */
    private var mlCount: Int = 0

    private var type: String = "0" //录屏状态，0停止中,1录制中

    /**
     * Holds only the most recent dialog; a new one is built on every tap of the mode row.
     */
    lateinit var recordModeDialog: RecordModeDialog


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_record, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so update receives events only while
        // the view exists.
        EventBus.getDefault().register(this)
        initView()
    }


    override fun onResume() {
        super.onResume()
        // Re-reads preferences on every resume, so values written elsewhere, such as the
        // orientation-driven mode in onConfigurationChanged, show up when the screen returns.
        initData()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // Pending ticks are dropped with the view. The handler stays for the next view, and
        // handleMessage writes the label only while there is a view.
        handler?.removeCallbacksAndMessages(null)

    }

    private fun initView() {
        requireView().findViewById<RelativeLayout>(R.id.rl_top_left).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_top_right).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_top_right).setImageDrawable(
            activity?.run { resources }?.run {
                getDrawable(R.mipmap.ic_setting)
            })


        requireView().findViewById<ImageView>(R.id.iv_top_right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                TagUtils.tryUp("打开设置")
                requireActivity().startActivity<SetingActivity>()
            }
        })

        requireView().findViewById<TextView>(R.id.tv_start).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The button's label doubles as the state: startRecordUpdateView sets 结束 and
                // stopRecord sets 开始. Any other text makes a tap do nothing.
                if (requireView().findViewById<TextView>(R.id.tv_start).getText() == "开始") {
                    TagUtils.tryUp("开始录屏")
                    preRecord()
                } else if (requireView().findViewById<TextView>(R.id.tv_start).getText() == "结束") {
                    TagUtils.tryUp("结束录屏")
                    stopRecord()
                }
            }
        })


        //录屏模式 button
        requireView().findViewById<RelativeLayout>(R.id.rl_record_mode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each option writes the SCREEN_MODE key that initData reads back, and it updates
                // the label right away.
                recordModeDialog = RecordModeDialog(requireActivity(), object : RecordModeDialog.OnClick {
                    override fun onClick1() {
                        SPUtils.putString("SCREEN_MODE", "SCREEN_MODE_AUTO")
                        requireView().findViewById<TextView>(R.id.tv_screen_mode).setText("自动")
                    }

                    override fun onClick2() {
                        SPUtils.putString("SCREEN_MODE", "SCREEN_MODE_V")
                        requireView().findViewById<TextView>(R.id.tv_screen_mode).setText("竖屏")

                    }

                    override fun onClick3() {
                        SPUtils.putString("SCREEN_MODE", "SCREEN_MODE_H")
                        requireView().findViewById<TextView>(R.id.tv_screen_mode).setText("横屏")
                    }
                })
                recordModeDialog.show()

            }
        })

        //voice switch
        requireView().findViewById<Switch>(R.id.switch_voice).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked){
                    SPUtils.putBoolean("SP_IS_OPEN_AUDIO",true)
                }else{
                    SPUtils.putBoolean("SP_IS_OPEN_AUDIO",false)
                }
            }
        })
    }


    private fun initData() {
        // An as-cast, so a host that is not MainSMActivity throws ClassCastException here.
        mainActivity = activity as MainSMActivity

        if (SPUtils.getBoolean("SP_IS_OPEN_AUDIO")){
            // When this changes the switch state, it fires the listener set in initView, which
            // writes the same value back to SP_IS_OPEN_AUDIO.
            requireView().findViewById<Switch>(R.id.switch_voice).setChecked(true)
        }else{
            requireView().findViewById<Switch>(R.id.switch_voice).setChecked(false)

        }

        // An unset or empty mode shows 竖屏 without storing it. A stored value outside the three
        // known ones leaves the label as it was.
        if (!SPUtils.getString("SCREEN_MODE").isNullOrEmpty()) {
            if (SPUtils.getString("SCREEN_MODE") == "SCREEN_MODE_AUTO") {
                requireView().findViewById<TextView>(R.id.tv_screen_mode).setText("自动")
            } else if (SPUtils.getString("SCREEN_MODE") == "SCREEN_MODE_H") {
                requireView().findViewById<TextView>(R.id.tv_screen_mode).setText("横屏")
            } else if (SPUtils.getString("SCREEN_MODE") == "SCREEN_MODE_V") {
                requireView().findViewById<TextView>(R.id.tv_screen_mode).setText("竖屏")
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_screen_mode).setText("竖屏")

        }

    }

    /**
     * 屏幕方向变化时保存对应的录屏模式
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        // Only landscape and portrait are stored; a null config or any other orientation leaves
        // SCREEN_MODE unchanged. Either write replaces an earlier 自动 choice, and the label catches
        // up on the next initData.
        when (newConfig?.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                SPUtils.putString("SCREEN_MODE", "SCREEN_MODE_H")
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                SPUtils.putString("SCREEN_MODE", "SCREEN_MODE_V")
            }
        }
        super.onConfigurationChanged(newConfig)
    }


    /**
     * 计时器
     */

    fun startTime() {
        // Runs on the Timer's background thread, so it only posts a message; the counting and the
        // label update happen in handler.
        task = object : TimerTask() {
            override fun run() {
                val message = Message.obtain()
                message.what = 1
                if (handler != null) {
                    handler!!.sendMessage(message)
                }
                Log.i("erictest", "计时器开始")

            }
        }
        // A daemon Timer with zero delay and a 1000 ms period, so the first tick comes at once and
        // the label shows 00:00:01 right after start.
        timer = Timer(true)
        timer?.schedule(task, 0, 1000)
    }

    fun stopTime() {
        // Cancels only the Timer currently held in timer. The what 2 message then clears the label
        // through handler.
        timer?.cancel()
        mlCount = 0
        val message = Message.obtain()
        message.what = 2
        if (handler != null) {
            handler!!.sendMessage(message)
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. A what 1 message advances mlCount and formats it as hh:mm:ss; a what 2 message
     * blanks the label.
     */
    internal var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                mlCount += 1
                var hours = mlCount / 3600
                var minutes = 1

                var seconds = 0
                // Worked values for mlCount: 60 gives 00:01:00, 125 gives 00:02:05, 3600 gives
                // 01:00:00, 3630 gives 01:00:30 and 3725 gives 01:02:05.
                if (mlCount == 3600) {
                    hours = 1
                    minutes = 0

                } else if (mlCount > 3600) {
                    hours = mlCount / 3600
                    minutes = mlCount % 3600 / 60
                    if (mlCount % 3600 > 60) {
                        minutes = mlCount % 3600 / 60
                        seconds = mlCount % 3600 % 60
                    } else if (mlCount % 3600 == 60) {
                        minutes = mlCount % 3600 / 60
                        seconds = 0
                    } else {
                        seconds = mlCount % 3600
                    }

                } else if (mlCount > 60) {
                    hours = mlCount / 3600
                    minutes = mlCount / 60
                    seconds = mlCount % 60
                    if (mlCount < 3600) {
                        hours = mlCount / 3600
                        minutes = mlCount / 60
                    }
                } else if (mlCount == 60) {
                    hours = mlCount / 3600
                    minutes = 1
                    seconds = 0
                } else {
                    hours = mlCount / 3600
                    minutes = mlCount / 60
                    seconds = mlCount
                }


                // Each part is left-padded to two digits; hours of 100 or more print in full.
                val sec = if (seconds < 10) "0$seconds" else seconds.toString() + ""

                val min = if (minutes < 10) "0$minutes" else minutes.toString() + ""

                val hour = if (hours < 10) "0$hours" else hours.toString() + ""
                // view is null once the view is gone; the tick is then counted but not shown.
                val tvRecordTime = view?.findViewById<TextView>(R.id.tv_record_time)

                if (tvRecordTime != null) {
                    tvRecordTime.setText("" + hour + ":" + min + ":" + sec)
                }
            } else if (msg.what == 2) {
                val tvRecordTime = view?.findViewById<TextView>(R.id.tv_record_time)
                if (tvRecordTime != null) {
                    tvRecordTime.setText("")
                }
            }
        }
    }

    /**
     * 开始录制
     */
    fun preRecord() {
        // Only asks the activity to start. The button and timer change later in
        // startRecordUpdateView, and type is not touched here.
        mainActivity.startRecord()
    }

    fun startRecordUpdateView() {
        startTime()
        requireView().findViewById<TextView>(R.id.tv_start).setText("结束")
        type = "1"
    }

    /**
     * 停止录屏
     */
    fun stopRecord() {
        CodeUtil.line()
        // The UI is reset at once, while the new file is read only by the delayed task below.
        type = "0"
        mainActivity.stopRecord()
        requireView().findViewById<TextView>(R.id.tv_start)?.setText("开始")
        stopTime()

        // Runs 1000 ms later on the calling thread's looper. It takes the newest file in rootDir
        // as the new recording and does nothing if the directory is empty or storage is not
        // mounted.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                val status = Environment.getExternalStorageState()
                if (status == Environment.MEDIA_MOUNTED) {
                    val dir = File(AppConstant.rootDir)
                    // Sorted oldest to newest by modification time, so the last element is taken
                    // as the new recording. listFiles gives null when rootDir is missing or not a
                    // directory.
                    val files = dir.listFiles()?.sortedBy { it.lastModified() }
                    if (files != null && files.size > 0) {
                        val videoBean = VideoBean()
                        //获取创建时间并格式化
                        val sdf = SimpleDateFormat(DateUtil.FORMAT_TYPE_DATE3)
                        // The same formatted time serves as createTime, as name and as the
                        // thumbnail file name.
                        val createTime = sdf.format(files[files.size - 1].lastModified())
                        videoBean.createTime = createTime
                        videoBean.name = createTime
                        videoBean.size = UtilsHelp.getSize(files[files.size - 1].length())
                        // The path is built by plain concatenation, so it is valid only when
                        // rootDir ends with a separator.
                        videoBean.location = AppConstant.rootDir + files[files.size - 1].name
                        val videoThumbnail = getVideoThumbnail(videoBean.location)
                        videoBean.header = VideoUtil.saveImageToSDForEdit(videoThumbnail, AppConstant.rootHeaderDir, videoBean.createTime + ".jpeg")
                        // The bitmap is recycled only after saveImageToSDForEdit has used it; a
                        // null thumbnail is skipped here.
                        if (videoThumbnail != null && !videoThumbnail.isRecycled()) {
                            //回收
                            videoThumbnail.recycle()
                        }
                        //视频时长
                        val mp = MediaPlayer()
                        try {
                            mp.setDataSource(AppConstant.rootDir + files[files.size - 1].name)
                            mp.prepare()

                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                        // A duration of 0 or less leaves timeLengh unset. For example, 125000 ms
                        // gives 2分5秒 and 45000 ms gives 45秒.
                        val duration = mp.duration
                        if (duration > 0) {
                            if (mp.duration >= 60000) {

                                videoBean.timeLengh = "" + mp.duration / 60000 + "分" + mp.duration % 60000/1000 + "秒"
                            } else {
                                videoBean.timeLengh = "" + mp.duration / 1000 + "秒"
                            }

                        }
                        mp.release()

                        Log.i("erictest", "videoBean+" + videoBean.toString())
                        //写入数据
                        DBRepository.getDaoSession().getVideoBeanDao().insert(videoBean)
                        // This fragment's own update ignores the string, since it reacts only to
                        // menuRecordType.
                        EventBus.getDefault().post("update")
                        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                        val uri = Uri.fromFile(File(videoBean.getLocation()))
                        intent.setData(uri)
                        // Skipped when the fragment is no longer attached by the time the task
                        // runs, although the database row has already been written.
                        activity?.run { sendBroadcast(intent) } //通知媒体库扫描新文件
                        if (SPUtils.getBoolean("SP_IS_OPEN_SCAN")) {
                            EventBus.getDefault().post("scan")

                        }

                    }
                }
            }
        }, 1000)


    }

    //获取视频缩略图
    fun getVideoThumbnail(filePath: String): Bitmap? {
        // Returns null if the source cannot be opened or no frame is found. release runs in
        // finally, and a RuntimeException it throws is only printed.
        var bitmap: Bitmap? = null
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(filePath)
            bitmap = retriever.getFrameAtTime()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (ex: RuntimeException) {
            ex.printStackTrace()
        } finally {
            try {
                retriever.release()
            } catch (ex: RuntimeException) {
                ex.printStackTrace()
            }

        }
        return bitmap
    }


    /**
     * Delivered on the main thread. The last character becomes type: menuRecordType1 calls
     * preRecord and menuRecordType0 calls stopRecord. Any other ending only overwrites type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun update(info: String) {
        if (info.contains("menuRecordType")) {
            type = info.substring(info.lastIndex)
            if (type == "0") {
                stopRecord()
            } else if (type == "1") {
                preRecord()
            }
        }
    }
}
