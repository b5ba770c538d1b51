/*
 * Lets the user pick a start and an end on two seek bars over a video preview, and saves that span
 * as a new file. Both bars run in milliseconds from 0 to the file's length, which is read from its
 * movie header. save checks the order of the two times and hands the cut to
 * ThreadUtils.backToMain. cut uses mp4parser to move the start back to a key frame, turn both
 * times into sample indexes per track, and write the clipped tracks into a new MP4.
 */
package com.minetra.recordscreen.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import com.minetra.recordscreen.R
import com.minetra.recordscreen.constant.AppConstant
import com.minetra.recordscreen.utils.DateUtil
import com.minetra.recordscreen.utils.ThreadUtils

import org.mp4parser.IsoFile
import org.mp4parser.muxer.Track
import org.mp4parser.muxer.builder.DefaultMp4Builder
import org.mp4parser.muxer.container.mp4.MovieCreator
import org.mp4parser.muxer.tracks.ClippedTrack

import java.io.File
import java.io.FileOutputStream

/**
 * Trims the video in the "videoPath" extra: the part between the chosen start and end is saved as
 * a new MP4 in AppConstant.rootDir, and the screen closes with RESULT_OK.
 */
class SMTrimVideoActivity : AppCompatActivity() {

    private lateinit var videoPath: String
    private lateinit var sbStart: SeekBar
    private lateinit var sbEnd: SeekBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trim_video)
        videoPath = intent.getStringExtra("videoPath")
        findViewById<View>(R.id.rl_top_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_top_center).text = "剪辑"
        val tvSave = findViewById<TextView>(R.id.tv_top_right)
        tvSave.text = "保存"
        tvSave.setOnClickListener { save() }

        val videoView = findViewById<VideoView>(R.id.vv_video)
        videoView.setVideoPath(videoPath)
        // The length in milliseconds, from the file's movie header.
        val duration = IsoFile(videoPath).use {
            val header = it.movieBox.movieHeaderBox
            (header.duration * 1000 / header.timescale).toInt()
        }
        sbStart = findViewById(R.id.sb_start)
        sbEnd = findViewById(R.id.sb_end)
        sbStart.max = duration
        sbEnd.max = duration
        // The end bar starts at the full length, so the initial span covers the whole video.
        sbEnd.progress = duration
        showTime(sbStart, findViewById(R.id.tv_start_time), "开始", videoView)
        showTime(sbEnd, findViewById(R.id.tv_end_time), "结束", videoView)
    }

    /**
     * Keeps the label at the seek bar's time, and shows the picture there while the user drags.
     */
    private fun showTime(seekBar: SeekBar, label: TextView, name: String, videoView: VideoView) {
        val listener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Example: progress 2500 shows "开始 2.5秒".
                label.text = String.format("%s %.1f秒", name, progress / 1000f)
                // Only user drags move the video, so the direct call below just fills the label
                // for the starting position.
                if (fromUser) videoView.seekTo(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        seekBar.setOnSeekBarChangeListener(listener)
        listener.onProgressChanged(seekBar, seekBar.progress, false)
    }

    private fun save() {
        val start = sbStart.progress.toLong()
        val end = sbEnd.progress.toLong()
        if (end <= start) {
            Toast.makeText(this, "结束时间需晚于开始时间", Toast.LENGTH_SHORT).show()
            return
        }
        File(AppConstant.rootDir).mkdirs()
        val out = AppConstant.rootDir + DateUtil.getCurrentDateStr(DateUtil.FORMAT_TYPE_DATE3) + ".mp4"
        ThreadUtils.backToMain({
            cut(videoPath, out, start, end)
            // cut returns nothing, so the block ends with out to pass the new path on to the
            // second block.
            out
        }, {
            // Tells the media scanner about the new file.
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(it))))
            setResult(Activity.RESULT_OK)
            finish()
        })
    }

    /**
     * Writes the samples of src between startMs and endMs to dst. The start moves back to the key
     * frame at or before it, so the new video begins with a whole picture, and every track is cut
     * from that same time.
     */
    private fun cut(src: String, dst: String, startMs: Long, endMs: Long) {
        val movie = MovieCreator.build(src)
        val timesOf = movie.tracks.associateWith { sampleTimes(it) }
        var start = startMs
        for (track in movie.tracks) {
            // A null list, which means every sample can start playback, leaves the start where it
            // is.
            val syncSamples = track.syncSamples ?: continue
            val times = timesOf.getValue(track)
            val timescale = track.trackMetaData.timescale
            // Sync sample numbers start at 1.
            start = syncSamples.map { times[(it - 1).toInt()] * 1000 / timescale }.filter { it <= start }.maxOrNull() ?: start
        }
        movie.tracks = movie.tracks.map { track ->
            val times = timesOf.getValue(track)
            val timescale = track.trackMetaData.timescale
            // Compares in ticks, it * 1000 against start * timescale, so no division rounds the
            // result. from is the first sample starting at or after start.
            val from = times.indexOfFirst { it * 1000 >= start * timescale }
            // to is the first sample starting at or after endMs. When no sample does, the -1
            // becomes the sample count, so the clip runs to the track's end.
            val to = times.indexOfFirst { it * 1000 >= endMs * timescale }
            ClippedTrack(track, from.toLong(), (if (to < 0) times.size else to).toLong())
        }
        FileOutputStream(dst).use { DefaultMp4Builder().build(movie).writeContainer(it.channel) }
    }

    /**
     * The start of each sample, in the track's timescale ticks.
     */
    private fun sampleTimes(track: Track): LongArray {
        // Example: durations 3000, 3000, 3000 give start times 0, 3000, 6000. times[0] stays 0
        // from LongArray's initial value, and the last duration is never needed.
        val durations = track.sampleDurations
        val times = LongArray(durations.size)
        for (i in 1 until durations.size) times[i] = times[i - 1] + durations[i - 1]
        return times
    }
}
