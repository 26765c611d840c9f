// Stand-in for the account SDK's sign-in screen (com.veldatia.phonesign): an 11-digit phone number
// and a code; with no SMS server the code is taken as typed. With extra BIND = 1 it binds the phone to the
// current user instead. WeChat login answers that WeChat is not available.
package com.veldatia.phonesign.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.core.ToastUtils
import core.StatManager
import core.UserCenterConfig
import core.UserManager

class LoginActivity : Activity() {

    companion object {
        const val BIND = "BIND"

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            if (context !is Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bind = intent.getIntExtra(BIND, 0) == 1
        val pad = (16 * resources.displayMetrics.density).toInt()
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
        }
        root.addView(TextView(this).apply {
            text = if (bind) "绑定手机号" else "手机号登录"
            textSize = 20f
            gravity = Gravity.CENTER
        })
        val phone = EditText(this).apply { hint = "手机号"; inputType = InputType.TYPE_CLASS_PHONE }
        val code = EditText(this).apply { hint = "验证码"; inputType = InputType.TYPE_CLASS_NUMBER }
        root.addView(phone)
        root.addView(code)
        root.addView(Button(this).apply {
            text = if (bind) "绑定" else "登录"
            setBackgroundColor(UserCenterConfig.themeColor)
            setOnClickListener {
                val mobile = phone.text.toString().trim()
                when {
                    mobile.length != 11 || !mobile.all { it.isDigit() } -> ToastUtils.show(this@LoginActivity, "请输入正确的手机号")
                    code.text.toString().trim().isEmpty() -> ToastUtils.show(this@LoginActivity, "请输入验证码")
                    else -> {
                        if (bind) UserManager.bindPhone(mobile) else UserManager.loginByPhone(mobile)
                        StatManager.onEvent(if (bind) "bind_phone" else "login_phone")
                        finish()
                    }
                }
            }
        })
        if (!bind) {
            root.addView(Button(this).apply {
                text = "微信登录"
                setOnClickListener { ToastUtils.show(this@LoginActivity, "微信不可用") }
            })
        }
        setContentView(root)
        StatManager.onEvent(if (bind) "bind_show" else "login_show")
    }
}
