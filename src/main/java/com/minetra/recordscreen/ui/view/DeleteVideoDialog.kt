/*
 * Shows a title-less confirmation dialog and reports each of its two buttons to the OnClick given
 * at construction. The layout is inflated in onCreate, so the buttons exist only once the dialog
 * is first shown. Each listener runs its callback before dismissing.
 */
package com.minetra.recordscreen.ui.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window

import com.minetra.recordscreen.R

/**
 * Asks before a video is deleted: 取消 calls onLeftClick, 删除 calls onRight; either closes it.
 */
class DeleteVideoDialog(context: Context, private val onClick: OnClick) : Dialog(context) {

    interface OnClick {
        fun onLeftClick()
        fun onRight()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, which is why this line comes
        // first; without it the default title bar appears.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_delete_video)
        findViewById<View>(R.id.tv_left).setOnClickListener { onClick.onLeftClick(); dismiss() }
        findViewById<View>(R.id.tv_right).setOnClickListener { onClick.onRight(); dismiss() }
    }
}
