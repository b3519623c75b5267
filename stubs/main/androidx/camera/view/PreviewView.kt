// Stand-in for CameraX's PreviewView (androidx.camera.view): a plain FrameLayout that keeps the
// settings CashierScannerNative gives it; no camera picture is drawn here.
package androidx.camera.view

import android.content.Context
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView(context: Context) : FrameLayout(context) {
	enum class ImplementationMode { PERFORMANCE, COMPATIBLE }

	enum class ScaleType { FILL_CENTER, FIT_CENTER }

	var implementationMode = ImplementationMode.PERFORMANCE
		private set
	var scaleType = ScaleType.FILL_CENTER
		private set

	val surfaceProvider = object : Preview.SurfaceProvider {}

	fun setImplementationMode(mode: ImplementationMode) {
		implementationMode = mode
	}

	fun setScaleType(type: ScaleType) {
		scaleType = type
	}
}
