package com.vallevia.net

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import io.dcloud.uts.UTSAndroid
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.cashierScanner.ScanFrameJSONObject
import uts.sdk.modules.cashierScanner.consumeLatestResultByJs
import java.time.Duration

/**
 * Does the runtime's part for the tests and the example: the host activity handed to the runtime,
 * the user's answers to permission requests, time passing, and what the camera is pointed at.
 */
object PageHost {
	const val SCENE_WIDTH = 640
	const val SCENE_HEIGHT = 480

	fun start(vararg granted: String): ComponentActivity {
		val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
		shadowOf(activity.application).grantPermissions(*granted)
		UTSAndroid.setUniActivity(activity)
		showBlank()
		return activity
	}

	fun frame(left: Number, top: Number, width: Number, height: Number) = ScanFrameJSONObject().apply {
		this.left = left
		this.top = top
		this.width = width
		this.height = height
	}

	/** Lets about millis pass, on the main thread's clock and for the camera. */
	fun pass(millis: Long) {
		for (step in 0 until millis step 10) {
			Thread.sleep(10)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
		}
	}

	/** Polls for a result as the page does, for at most five seconds. */
	fun awaitResult(): String? {
		repeat(500) {
			pass(10)
			consumeLatestResultByJs()?.let { return it }
		}
		return null
	}

	fun showBlank() {
		ProcessCameraProvider.showScene(SCENE_WIDTH, SCENE_HEIGHT, ByteArray(SCENE_WIDTH * SCENE_HEIGHT) { -1 })
	}

	/**
	 * Puts a printed barcode in front of the camera, centred at (centreX, centreY) of the upright
	 * picture. Held in portrait, that picture is SCENE_HEIGHT wide and the frames come turned by 90.
	 */
	fun showBarcode(text: String, format: BarcodeFormat, centreX: Int = SCENE_WIDTH / 2, centreY: Int = SCENE_HEIGHT / 2, portrait: Boolean = false) {
		val code = MultiFormatWriter().encode(text, format, 280, 100)
		val pixels = ByteArray(SCENE_WIDTH * SCENE_HEIGHT) { -1 }
		val left = centreX - code.width / 2
		val top = centreY - code.height / 2
		for (y in top until top + code.height) {
			for (x in left until left + code.width) {
				if (code.get(x - left, y - top)) {
					pixels[if (portrait) (SCENE_HEIGHT - 1 - x) * SCENE_WIDTH + y else y * SCENE_WIDTH + x] = 0
				}
			}
		}
		ProcessCameraProvider.showScene(SCENE_WIDTH, SCENE_HEIGHT, pixels, if (portrait) 90 else 0)
	}
}
