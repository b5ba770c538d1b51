/*
 * Shows a three-choice clarity picker built like the record-mode one: each row calls its numbered
 * OnClick method, then the dialog closes. Storing or displaying the chosen level is left to the
 * caller.
 */
package com.minetra.recordscreen.ui.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window

import com.minetra.recordscreen.R

/**
 * 清晰度: 标清, 高清 and 超清 call onClick1, onClick2 and onClick3, then the dialog closes.
 */
class SetClarityDialog(context: Context, private val onClick: OnClick) : Dialog(context) {

    interface OnClick {
        fun onClick1()
        fun onClick2()
        fun onClick3()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_set_clarity)
        // Row views map in order standard, hd and shd to onClick1, onClick2 and onClick3, so
        // changing a row's id changes which level the caller receives.
        findViewById<View>(R.id.tv_standard).setOnClickListener { onClick.onClick1(); dismiss() }
        findViewById<View>(R.id.tv_hd).setOnClickListener { onClick.onClick2(); dismiss() }
        findViewById<View>(R.id.tv_shd).setOnClickListener { onClick.onClick3(); dismiss() }
    }
}
