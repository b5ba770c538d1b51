/*
 * Shows a title-less dialog with the storage folder's path and two buttons that report to the
 * OnClick given at construction. The path is read from AppConstant when the dialog builds its
 * layout, not when it is constructed.
 */
package com.minetra.recordscreen.ui.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView

import com.minetra.recordscreen.R
import com.minetra.recordscreen.constant.AppConstant

/**
 * Shows where the videos are kept (AppConstant.rootDir): 知道了 calls onLeftClick, 打开相册 calls
 * onRight; either closes it.
 */
class VideoLocationDialog(context: Context, private val onClick: OnClick) : Dialog(context) {

    interface OnClick {
        fun onLeftClick()
        fun onRight()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_video_location)
        // onCreate runs once per dialog instance, so this is the value of rootDir when the dialog
        // is first shown; later changes need a new dialog.
        findViewById<TextView>(R.id.tv_location).text = AppConstant.rootDir
        findViewById<View>(R.id.tv_left).setOnClickListener { onClick.onLeftClick(); dismiss() }
        findViewById<View>(R.id.tv_right).setOnClickListener { onClick.onRight(); dismiss() }
    }
}
