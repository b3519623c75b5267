// Stand-in for CameraX's ProcessCameraProvider (androidx.camera.lifecycle) and the back camera behind
// it: bound with an ImageAnalysis, it hands the scene in front of it to the analyzer, on the
// analyzer's executor, as greyscale frames, one open frame at a time, until unbindAll. The host puts
// a scene in front of it with showScene, as the sensor sees it, with the turn that makes it upright.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.UseCase
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class ProcessCameraProvider private constructor() {
	private val camera = Executors.newSingleThreadScheduledExecutor { Thread(it, "camera").apply { isDaemon = true } }
	private var analysis: ImageAnalysis? = null
	private var frames: ScheduledFuture<*>? = null
	private var openFrame: ImageProxy? = null

	@Synchronized
	fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase) {
		analysis = useCases.filterIsInstance<ImageAnalysis>().lastOrNull() ?: analysis
		if (frames == null) {
			frames = camera.scheduleAtFixedRate(::deliverFrame, 0, FRAME_MILLIS, TimeUnit.MILLISECONDS)
		}
	}

	// A frame still open from an earlier binding does not hold back the next one.
	@Synchronized
	fun unbindAll() {
		frames?.cancel(false)
		frames = null
		analysis = null
		openFrame = null
	}

	private fun deliverFrame() {
		val target = synchronized(this) { analysis.takeIf { openFrame == null } } ?: return
		val executor = target.executor ?: return
		val analyzer = target.analyzer ?: return
		val picture = scene
		lateinit var frame: ImageProxy
		frame = ImageProxy(picture.width, picture.height, picture.luminance.copyOf(), picture.rotationDegrees) {
			synchronized(this) {
				if (openFrame === frame) openFrame = null
			}
		}
		synchronized(this) { openFrame = frame }
		executor.execute { analyzer.analyze(frame) }
	}

	private class Scene(val width: Int, val height: Int, val luminance: ByteArray, val rotationDegrees: Int)

	companion object {
		private const val FRAME_MILLIS = 30L
		private val instance by lazy { ProcessCameraProvider() }
		@Volatile
		private var scene = Scene(640, 480, ByteArray(640 * 480) { -1 }, 0)

		fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> {
			return ResolvableFuture.create<ProcessCameraProvider>().apply { set(instance) }
		}

		/**
		 * Puts a greyscale picture, one byte a pixel row by row, in front of the camera; turned
		 * clockwise by rotationDegrees it is upright, as 90 is for a phone held in portrait.
		 */
		fun showScene(width: Int, height: Int, luminance: ByteArray, rotationDegrees: Int = 0) {
			scene = Scene(width, height, luminance, rotationDegrees)
		}
	}
}
