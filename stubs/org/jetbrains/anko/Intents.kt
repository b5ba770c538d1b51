// Stand-in for Anko's startActivity, which no registry here serves: only the form that the app
// calls, with no extras.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Starts the activity T.
 */
inline fun <reified T : Activity> Context.startActivity() = startActivity(Intent(this, T::class.java))
