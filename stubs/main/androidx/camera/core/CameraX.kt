// Stand-in for CameraX's core use cases (androidx.camera.core): a camera HAL can't run here, so only
// the members that CashierScannerNative calls. ProcessCameraProvider plays the back camera.
package androidx.camera.core

import android.graphics.ImageFormat
import android.media.Image
import android.util.Size
import java.nio.ByteBuffer
import java.util.concurrent.Executor

class CameraSelector private constructor() {
	companion object {
		@JvmField
		val DEFAULT_BACK_CAMERA = CameraSelector()
	}
}

open class UseCase

/** No picture reaches a surface here, so the provider is not kept. */
class Preview private constructor() : UseCase() {
	fun setSurfaceProvider(provider: SurfaceProvider?) {
	}

	interface SurfaceProvider

	class Builder {
		fun build(): Preview = Preview()
	}
}

class ImageAnalysis private constructor() : UseCase() {
	var executor: Executor? = null
		private set
	var analyzer: Analyzer? = null
		private set

	fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
		this.executor = executor
		this.analyzer = analyzer
	}

	interface Analyzer {
		fun analyze(image: ImageProxy)

		fun getDefaultTargetResolution(): Size? = null
	}

	/** The camera keeps one open frame at a time, which is the only strategy here. */
	class Builder {
		fun setBackpressureStrategy(strategy: Int): Builder = this

		fun build(): ImageAnalysis = ImageAnalysis()
	}

	companion object {
		const val STRATEGY_KEEP_ONLY_LATEST = 0
	}
}

class ImageInfo(val rotationDegrees: Int)

/** One camera frame: a greyscale picture held as the Y plane of a YUV image, open until close(). */
class ImageProxy(val width: Int, val height: Int, luminance: ByteArray, rotationDegrees: Int, private val onClose: () -> Unit) {
	val imageInfo = ImageInfo(rotationDegrees)
	var image: Image? = YImage(width, height, luminance)
		private set

	fun close() {
		if (image != null) {
			image = null
			onClose()
		}
	}

	private class YImage(private val w: Int, private val h: Int, luminance: ByteArray) : Image() {
		private val planes = arrayOf<Plane>(YPlane(w, ByteBuffer.wrap(luminance)))

		override fun getFormat() = ImageFormat.YUV_420_888
		override fun getWidth() = w
		override fun getHeight() = h
		override fun getTimestamp() = 0L
		override fun getTransform() = 0
		override fun getScalingMode() = 0
		override fun getPlanes() = planes
		override fun close() {}
	}

	private class YPlane(private val rowStride: Int, private val buffer: ByteBuffer) : Image.Plane() {
		override fun getRowStride() = rowStride
		override fun getPixelStride() = 1
		override fun getBuffer(): ByteBuffer = buffer
	}
}
