/*
 * Wraps single calls to newer Android platform APIs as static methods, so callers never name those
 * classes themselves. Each method reads, builds, casts or assigns one platform value and returns
 * at once. They share no state and need no call order. All but `m$1` are overloads of m, picked by
 * argument types.
 */
package androidx.activity

import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import android.hardware.camera2.params.MultiResolutionStreamInfo
import android.hardware.camera2.params.OutputConfiguration
import android.util.Size
import android.view.WindowManager
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

/**
 * Static helpers that wrap calls to newer platform APIs so callers can reach them
 * without referencing those classes directly.
 */
object `ComponentDialog$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(dialog: ComponentDialog): OnBackInvokedDispatcher {
        return dialog.onBackInvokedDispatcher
    }

    /**
     * Does nothing and returns nothing; `m$1` behaves the same.
     */
    @JvmStatic
    fun m() {
    }

    /**
     * Builds an OutputConfiguration from a size and a surface class rather than a Surface
     * instance.
     */
    @JvmStatic
    fun m(size: Size, surfaceClass: Class<*>): OutputConfiguration {
        return OutputConfiguration(size, surfaceClass)
    }

    @JvmStatic
    fun m(streamWidth: Int, streamHeight: Int, physicalCameraId: String): MultiResolutionStreamInfo {
        return MultiResolutionStreamInfo(streamWidth, streamHeight, physicalCameraId)
    }

    @JvmStatic
    fun m(context: Context, id: String): ShortcutInfo.Builder {
        return ShortcutInfo.Builder(context, id)
    }

    @JvmStatic
    fun m(intent: Intent): JobWorkItem {
        return JobWorkItem(intent)
    }

    /**
     * A null argument comes back as null, while a non-null object that is not an
     * OnBackInvokedCallback throws ClassCastException.
     */
    @JvmStatic
    fun m(callback: Any?): OnBackInvokedCallback? {
        return callback as OnBackInvokedCallback?
    }

    /**
     * Changes the caller's Configuration in place, and there is no return value to use instead.
     */
    @JvmStatic
    fun m(configuration: Configuration, colorMode: Int) {
        configuration.colorMode = colorMode
    }

    /**
     * Like the colorMode setter, this changes the caller's LayoutParams in place.
     */
    @JvmStatic
    fun m(params: WindowManager.LayoutParams, layoutInDisplayCutoutMode: Int) {
        params.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode
    }

    /**
     * The distinct name is needed because a second no-argument m would clash with the first.
     */
    @JvmStatic
    fun `m$1`() {
    }
}
