/*
 * Collects feedback text and hands it to whichever app the user picks from the system chooser;
 * this code neither stores nor sends it itself.
 */
package com.minetra.recordscreen.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.minetra.recordscreen.R

/**
 * 意见反馈: the text goes to the system's send chooser.
 */
class FeedbackSMActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        findViewById<TextView>(R.id.tv_top_center).text = "意见反馈"
        findViewById<View>(R.id.rl_top_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // trim() makes input of only spaces or new lines count as empty, so it is rejected.
            val text = findViewById<EditText>(R.id.et_feedback).text.toString().trim()
            if (text.isEmpty()) {
                Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show()
            } else {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TEXT, text)
                startActivity(Intent.createChooser(intent, "意见反馈"))
                // The screen closes as soon as the chooser opens, so the typed text is gone if the
                // user cancels the chooser.
                finish()
            }
        }
    }
}
