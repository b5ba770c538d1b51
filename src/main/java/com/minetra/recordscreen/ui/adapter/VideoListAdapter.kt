/*
 * Binds a list of VideoBean to rows of item_video_list and forwards each row's five buttons to one
 * OnItemOnClick listener by position. The adapter never changes the list; the caller owns it and
 * must notify the adapter after changing it.
 */
package com.minetra.recordscreen.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.minetra.recordscreen.R
import com.minetra.recordscreen.bean.VideoBean
import com.minetra.recordscreen.utils.ImageUtils

/**
 * Rows of videos: thumbnail, name, size and length, and the five actions, which are handed to
 * OnItemOnClick with the row's position.
 */
class VideoListAdapter(private val context: Context?, private val list: List<VideoBean>) :
    RecyclerView.Adapter<VideoListAdapter.ViewHolder>() {

    /**
     * Each method gets the row position at click time. That position can be
     * RecyclerView.NO_POSITION (-1) while the row is being removed.
     */
    interface OnItemOnClick {
        fun OnEditOnClick(pos: Int)
        fun OnDeleteOnClick(pos: Int)
        fun OnCutClick(pos: Int)
        fun OnShareClick(pos: Int)
        fun OnPlayClick(pos: Int)
    }

    /**
     * Null until setOnItemOnClick is called; clicks before then do nothing.
     */
    private var onItemOnClick: OnItemOnClick? = null

    fun setOnItemOnClick(onItemOnClick: OnItemOnClick) {
        this.onItemOnClick = onItemOnClick
    }

    /**
     * Views are looked up once per holder and reused as rows scroll.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivHeader: ImageView = view.findViewById(R.id.iv_header)
        val tvName: TextView = view.findViewById(R.id.tv_name)
        val tvSize: TextView = view.findViewById(R.id.tv_size)
        val tvTime: TextView = view.findViewById(R.id.tv_time)
        val tvEdit: View = view.findViewById(R.id.tv_edit)
        val tvDelete: View = view.findViewById(R.id.tv_delete)
        val tvCut: View = view.findViewById(R.id.tv_cut)
        val tvShare: View = view.findViewById(R.id.tv_share)
        val tvPlay: View = view.findViewById(R.id.tv_play)
    }

    /**
     * attachToRoot is false because RecyclerView adds the row to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_video_list, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val videoBean = list[position]
        holder.tvName.text = videoBean.name
        holder.tvSize.text = videoBean.size
        holder.tvTime.text = videoBean.timeLengh
        // No image is requested when the adapter got a null context or the video has no header
        // path.
        if (context != null && !TextUtils.isEmpty(videoBean.header)) {
            ImageUtils.setImageRoundCorner(context, videoBean.header, holder.ivHeader, 8)
        }
        // The position is read at click time, so rows that moved after a delete still act on
        // their own video.
        holder.tvEdit.setOnClickListener { onItemOnClick?.OnEditOnClick(holder.adapterPosition) }
        holder.tvDelete.setOnClickListener { onItemOnClick?.OnDeleteOnClick(holder.adapterPosition) }
        holder.tvCut.setOnClickListener { onItemOnClick?.OnCutClick(holder.adapterPosition) }
        holder.tvShare.setOnClickListener { onItemOnClick?.OnShareClick(holder.adapterPosition) }
        holder.tvPlay.setOnClickListener { onItemOnClick?.OnPlayClick(holder.adapterPosition) }
    }
}
