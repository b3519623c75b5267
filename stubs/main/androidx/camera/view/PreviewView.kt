// Stand-in for CameraX's PreviewView (androidx.camera.view): a plain FrameLayout; no camera picture
// is drawn here, so the drawing settings it is given have nothing to act on.
package androidx.camera.view

import android.content.Context
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView(context: Context) : FrameLayout(context) {
	enum class ImplementationMode { PERFORMANCE, COMPATIBLE }

	enum class ScaleType { FILL_CENTER, FIT_CENTER }

	val surfaceProvider = object : Preview.SurfaceProvider {}

	fun setImplementationMode(mode: ImplementationMode) {
	}

	fun setScaleType(type: ScaleType) {
	}
}
