/*
 * Keeps one process-wide stack of activities, so any caller can reach the newest one or close them
 * all. Activities are pushed by addActivity and dropped by finishActivity. finishApp finishes
 * every activity, then ends the process.
 */
package com.minetra.recordscreen.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context

import java.util.Stack

/**
 * activity管理器
 */
class AppManager private constructor (){

    companion object {
        //懒加载并且为线程安全
        val instance: AppManager by lazy {
            // Built on first access to instance. The default lazy mode is synchronized, so every
            // thread gets the same object.
            AppManager()
        }
    }

    //activity 栈
    private val activityStack = Stack<Activity>()

    /**
     * 添加activity到堆栈
     */
    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    /**
     * 结束指定的Activity
     */
    fun finishActivity(activity: Activity) {
        activity.finish()
        activityStack.remove(activity)
    }

    /**
     * 获取当前Activity(堆栈中最后一个压入的)
     */
    fun getCurrentActivity(): Activity? {
        // The empty check returns null because lastElement would throw on an empty stack.
        return if (activityStack.isEmpty()) null else activityStack.lastElement()
    }

    /**
     * 结束所有Activity
     */
    fun finishAll(): Unit {
        for (activity in activityStack) {
            activity.finish()
        }
        // The stack is cleared only after the loop, so the loop never changes the stack while
        // iterating over it.
        activityStack.clear()
    }

    /**
     * 退出应用程序
     */
    @SuppressLint("MissingPermission")
    fun finishApp(context: Context){
        finishAll()
        val activityMgr = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityMgr.killBackgroundProcesses(context.packageName)
        System.exit(0)
    }
}
