/*
 * Shows a title-less dialog that collects a new video name and hands it to the OnClick given at
 * construction. Listeners are wired in onCreate, so nothing is read or reported until the dialog
 * has been shown and a button is pressed.
 */
package com.minetra.recordscreen.ui.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.EditText

import com.minetra.recordscreen.R

/**
 * Asks for a video's new name: 取消 calls onLeftClick, 确定 calls onRight with the trimmed input,
 * which may be empty; either closes it.
 */
class EditVideoNameDialog(context: Context, private val onClick: OnClick) : Dialog(context) {

    interface OnClick {
        fun onLeftClick()
        fun onRight(msg: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_edit_video_name)
        // The field is read only when 确定 is pressed, so the callback gets the text at that moment
        // with outer spaces cut: "  b.mp4 " becomes "b.mp4", and blank input becomes "".
        val etName = findViewById<EditText>(R.id.et_name)
        findViewById<View>(R.id.tv_left).setOnClickListener { onClick.onLeftClick(); dismiss() }
        findViewById<View>(R.id.tv_right).setOnClickListener { onClick.onRight(etName.text.toString().trim()); dismiss() }
    }
}
