// Stand-in for the hybrid-app runtime (io.dcloud.uts), which no registry serves: only the members
// that the modules call. The host hands it the activity with setUniActivity.
package io.dcloud.uts

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat

object UTSAndroid {
	private var uniActivity: Activity? = null

	fun setUniActivity(activity: Activity?) {
		uniActivity = activity
	}

	fun getUniActivity(): Activity? {
		return uniActivity
	}

	fun checkSystemPermissionGranted(activity: Activity, permissions: UTSArray<String>): Boolean {
		return permissions.all { isGranted(activity, it) }
	}

	/**
	 * Answers from the system's grant state, on the main thread after this call returns: all granted
	 * → success(true, all); some → success(false, the granted ones); none → fail(false, the denied ones).
	 */
	fun requestSystemPermission(
		activity: Activity,
		permissions: UTSArray<String>,
		success: (Boolean, UTSArray<String>) -> Unit,
		fail: (Boolean, UTSArray<String>) -> Unit
	) {
		val granted = UTSArray<String>()
		val denied = UTSArray<String>()
		permissions.forEach { if (isGranted(activity, it)) granted.push(it) else denied.push(it) }
		// No permission dialog is shown here, unlike the real runtime.
		Handler(Looper.getMainLooper()).post {
			if (granted.isEmpty()) fail(false, denied) else success(denied.isEmpty(), granted)
		}
	}

	private fun isGranted(activity: Activity, permission: String): Boolean {
		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
	}
}
