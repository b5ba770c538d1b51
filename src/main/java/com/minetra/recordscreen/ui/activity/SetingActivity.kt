/*
 * Shows the settings screen and keeps its controls in step with values stored through SPUtils.
 * Switch listeners write the floating-menu and scan flags, and the floating-menu switch also posts
 * the string "float1" or "float0" on the default EventBus. The listeners are attached before the
 * stored values are restored, so restoring a changed checked state runs them. The clarity row
 * opens SetClarityDialog, whose three callbacks store a quality key and update the label. Other
 * rows open the feedback screen and a web page.
 */
package com.minetra.recordscreen.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import com.lzf.easyfloat.permission.PermissionUtils
import com.minetra.recordscreen.R
import com.minetra.recordscreen.ui.view.SetClarityDialog
import com.minetra.recordscreen.utils.SPUtils

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class SetingActivity : AppCompatActivity() {

    /**
     * A new dialog replaces this on each tap of the clarity row, and it is read only right after
     * being set.
     */
    lateinit var setClarityDialog: SetClarityDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seting)

        findViewById<RelativeLayout>(R.id.rl_top_left).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_top_left).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_top_center).text = "设置"

        // When checked, the flag is stored only after the permission check or the dialog's
        // positive button. When unchecked, false is stored at once.
        findViewById<Switch>(R.id.switch_float_menu).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                checkFloatPermission()



            } else {
                EventBus.getDefault().post("float0")
                SPUtils.putBoolean("SP_IS_OPEN_FLOAT", false)

            }
        }
        findViewById<Switch>(R.id.switch_scan).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                SPUtils.putBoolean("SP_IS_OPEN_SCAN", true)
            }else{
                SPUtils.putBoolean("SP_IS_OPEN_SCAN", false)
            }
        }

        findViewById<RelativeLayout>(R.id.rl_clarity).setOnClickListener {
            setClarityDialog =
                SetClarityDialog(this@SetingActivity, object : SetClarityDialog.OnClick {
                    // Each callback stores a quality key and sets the matching label (standard,
                    // HD, super HD), the same mapping that is read back further down.
                    override fun onClick1() {
                        SPUtils.putString("SP_QUALITY","QUALITY_STADARD")
                        findViewById<TextView>(R.id.tv_clarity).text = "标清"
                    }

                    override fun onClick2() {
                        SPUtils.putString("SP_QUALITY","QUALITY_HD")
                        findViewById<TextView>(R.id.tv_clarity).text = "高清"
                    }

                    override fun onClick3() {
                        SPUtils.putString("SP_QUALITY","QUALITY_SHD")
                        findViewById<TextView>(R.id.tv_clarity).text = "超清"
                    }
                })
            setClarityDialog.show()
        }



        // The listeners are already set, so assigning a value that differs from the current state
        // fires them. For example, a stored true on an unchecked switch reruns
        // checkFloatPermission, which posts "float1" again or shows the permission dialog.
        if (SPUtils.getBoolean("SP_IS_OPEN_FLOAT")) {
            findViewById<Switch>(R.id.switch_float_menu).isChecked = true
        } else {
            findViewById<Switch>(R.id.switch_float_menu).isChecked = false
        }
        if (SPUtils.getBoolean("SP_IS_OPEN_SCAN")) {
            findViewById<Switch>(R.id.switch_scan).isChecked = true
        } else {
            findViewById<Switch>(R.id.switch_scan).isChecked = false
        }

        // Any stored value other than the three keys, including none, is shown as 高清.
        if(SPUtils.getString("SP_QUALITY") == "QUALITY_STADARD"){
            findViewById<TextView>(R.id.tv_clarity).text = "标清"
        }else if(SPUtils.getString("SP_QUALITY") == "QUALITY_HD"){
            findViewById<TextView>(R.id.tv_clarity).text = "高清"
        }else if(SPUtils.getString("SP_QUALITY") == "QUALITY_SHD"){
            findViewById<TextView>(R.id.tv_clarity).text = "超清"
        }else{
            findViewById<TextView>(R.id.tv_clarity).text = "高清"
        }

        findViewById<RelativeLayout>(R.id.rl_feedback).setOnClickListener {
            startActivity<FeedbackSMActivity>()
        }

        findViewById<RelativeLayout>(R.id.rl_private).setOnClickListener {
            val intent = Intent()
            intent.setClass(this@SetingActivity, CommonWebViewActivity::class.java)
            // The privacy page address is passed as the "url" extra.
            intent.putExtra("url", "http://agreement.example/content/agreement/privacy_agreement.html")
            startActivity(intent)
        }


    }


    /**
     * If PermissionUtils reports the permission is granted, this posts "float1" and stores true.
     * Otherwise it asks through a dialog.
     */
    private fun checkFloatPermission() {
        if (PermissionUtils.checkPermission(this@SetingActivity)) {
            EventBus.getDefault().post("float1")
            SPUtils.putBoolean("SP_IS_OPEN_FLOAT", true)
        } else {
            // Cancel unchecks the switch, which fires the switch listener with false, so "float0"
            // is posted and false is stored as well.
            AlertDialog.Builder(this@SetingActivity)
                .setMessage("使用浮窗功能，需要您授权悬浮窗权限。")
                .setPositiveButton("去开启") { dialog, which ->
                    EventBus.getDefault().post("float1")
                    SPUtils.putBoolean("SP_IS_OPEN_FLOAT", true)
                }
                .setNegativeButton("取消")
                { dialog, which ->
                    findViewById<Switch>(R.id.switch_float_menu).isChecked = false
                }
                .show()
        }
    }


}
