package com.minetra.recordscreen.utils

import android.annotation.SuppressLint

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

object ThreadUtils {

    // Runs back() on the computation scheduler, then hands its result to main() on the UI thread.
    @SuppressLint("CheckResult")
    fun <T> backToMain(back: () -> T, main: (T) -> Unit) {
        // timer(0) moves back() onto the computation scheduler. A null result fails the chain, and
        // errors are only printed, so main() is skipped.
        Observable.timer(0, TimeUnit.SECONDS).map { back() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ main(it) }, { it.printStackTrace() })
    }

    // Background -> UI thread -> io thread, each step receiving the previous step's result.
    @SuppressLint("CheckResult")
    fun <A, B> backToMainToBack(back: () -> A, main: (A) -> B, back2: (B) -> Unit) {
        // A throw in any step skips all later steps.
        Observable.timer(0, TimeUnit.SECONDS).map { back() }
                .observeOn(AndroidSchedulers.mainThread()).map { main(it) }
                .observeOn(Schedulers.io())
                .subscribe({ back2(it) }, { it.printStackTrace() })
    }

}
