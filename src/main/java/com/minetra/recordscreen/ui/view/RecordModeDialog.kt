/*
 * Shows a three-choice picker whose rows each call one numbered OnClick method and then dismiss.
 * It does not store the choice itself; the caller's callbacks decide what each number means.
 */
package com.minetra.recordscreen.ui.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window

import com.minetra.recordscreen.R

/**
 * 录屏模式: 自动, 竖屏 and 横屏 call onClick1, onClick2 and onClick3, then the dialog closes.
 */
class RecordModeDialog(context: Context, private val onClick: OnClick) : Dialog(context) {

    interface OnClick {
        fun onClick1()
        fun onClick2()
        fun onClick3()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_record_mode)
        // The callback runs before dismiss, so it can still reach the dialog, and exactly one of
        // the three is called per press.
        findViewById<View>(R.id.tv_auto).setOnClickListener { onClick.onClick1(); dismiss() }
        findViewById<View>(R.id.tv_vertical).setOnClickListener { onClick.onClick2(); dismiss() }
        findViewById<View>(R.id.tv_horizontal).setOnClickListener { onClick.onClick3(); dismiss() }
    }
}
