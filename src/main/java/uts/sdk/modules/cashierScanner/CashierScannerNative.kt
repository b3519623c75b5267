/*
 * Shows a back-camera preview laid over the uni-app webview and decodes barcodes from its frames,
 * for a JS side that polls for results. Mount and start run on the UI thread and call bindCamera,
 * which gets the camera provider asynchronously and binds the preview and analysis use cases.
 * About 120 ms later it shows the preview and raises a ready flag. The analyzer runs on a
 * single-thread executor and keeps only barcodes whose centre lies inside the scan window and that
 * differ from the last reported text, storing them under resultLock. consumeLatestResult and
 * consumeReady clear what they return, so each result and each ready signal is delivered once.
 * Caller coordinates are in dp relative to the webview and are turned into pixels in the root
 * content view by adding the webview's window offset, or a manual override.
 */
package uts.sdk.modules.cashierScanner

import android.graphics.Color
import android.graphics.Rect
import android.util.Size
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A singleton, so only one preview view, camera binding and pending result exist per process.
 */
object CashierScannerNative {
	private var previewView: PreviewView? = null
	private var cameraProvider: ProcessCameraProvider? = null
	private var analysisExecutor: ExecutorService? = null
	/**
	 * Pixels in root content coordinates, the same space as previewFrame, so the two can be
	 * compared in getNormalizedScanWindow.
	 */
	private var scanRect: Rect? = null
	/**
	 * Pixels relative to the webview; updateAbsoluteScanRect adds the current content offset to
	 * it.
	 */
	private var scanRectRelative: Rect? = null
	@Volatile
	private var previewVisible: Boolean = false
	private var cameraBound: Boolean = false
	private var bindInFlight: Boolean = false
	@Volatile
	private var scannerEnabled: Boolean = false
	private var continuousScanEnabled: Boolean = true
	private var oneShotMode: Boolean = false
	@Volatile
	private var analysisEnabled: Boolean = true
	@Volatile
	private var lastLifecycleAction: String = "idle"
	/**
	 * An empty frame makes bindCamera skip binding and makes the scan window fall back to its
	 * default.
	 */
	private var previewFrame: Rect = Rect()
	private var contentOffsetX: Int = 0
	private var contentOffsetY: Int = 0
	/**
	 * A negative value means no override; a value of zero or more is in dp and replaces the
	 * measured webview offset.
	 */
	private var frameOffsetOverrideX: Float = -1f
	private var frameOffsetOverrideY: Float = -1f
	private var offsetRetryCount: Int = 0
	/**
	 * An empty string means no duplicate suppression is active.
	 */
	private var lastText: String = ""
	private var pendingResultText: String? = null
	private var pendingResultFormat: Int = 0
	/**
	 * Copied from pendingResultFormat on consume, so the format can still be read after the text
	 * has been taken.
	 */
	private var consumedResultFormat: Int = 0
	private val resultLock = Any()
	private var pendingReady: Boolean = false
	private val readyLock = Any()
	private var consecutiveMissingFrames: Int = 0

	// 这里把支持的码制放在原生层统一控制，后续扩展码制时只需要调整这里。
	private val scanner: BarcodeScanner = BarcodeScanning.getClient(
		BarcodeScannerOptions.Builder().setBarcodeFormats(
			Barcode.FORMAT_EAN_13,
			Barcode.FORMAT_EAN_8,
			Barcode.FORMAT_UPC_A,
			Barcode.FORMAT_UPC_E,
			Barcode.FORMAT_CODE_128,
			Barcode.FORMAT_CODE_39,
			Barcode.FORMAT_CODE_93,
			Barcode.FORMAT_ITF,
		).build()
	)

	/**
	 * 手工补偿 webview 到原生画布的坐标偏差。
	 */
	fun setFrameOffset(x: Number, y: Number): Boolean {
		// Takes effect only at the next attachPreview, through mount or updateScannerFrame, not at
		// once.
		frameOffsetOverrideX = x.toFloat()
		frameOffsetOverrideY = y.toFloat()
		console.log("[cashier-scanner-native] frame offset override: (" + frameOffsetOverrideX + "," + frameOffsetOverrideY + ")")
		return true
	}

	/**
	 * 消费最近一次识别结果，并在返回后清空内存中的待发送状态。
	 */
	fun consumeLatestResult(): String? {
		synchronized(resultLock) {
			// Returns null when nothing is pending; pendingResultFormat is copied but not reset
			// here.
			val value = pendingResultText ?: return null
			consumedResultFormat = pendingResultFormat
			pendingResultText = null
			return value
		}
	}

	/**
	 * 读取最近一次已被消费的扫码格式。
	 */
	fun getConsumedResultFormat(): Int {
		synchronized(resultLock) {
			return consumedResultFormat
		}
	}

	/**
	 * 清空尚未发送给 JS 的扫码结果和格式。
	 */
	fun clearPendingResult() {
		synchronized(resultLock) {
			pendingResultText = null
			pendingResultFormat = 0
		}
	}

	/**
	 * 消费相机已经稳定可见的通知。
	 */
	fun consumeReady(): Boolean {
		synchronized(readyLock) {
			// Read and clear in one step under the lock, so two callers cannot both see the same
			// ready signal.
			return if (pendingReady) {
				pendingReady = false
				true
			} else {
				false
			}
		}
	}

	/**
	 * 清空尚未发送的 ready 通知。
	 */
	fun clearPendingReady() {
		synchronized(readyLock) {
			pendingReady = false
		}
	}

	/**
	 * 返回当前扫码器状态，便于排查预览挂载/显隐问题。
	 */
	fun getDebugState(): String {
		return "previewVisible=" + previewVisible + ",lastAction=" + lastLifecycleAction + ",scannerEnabled=" + scannerEnabled + ",cameraBound=" + cameraBound + ",bindInFlight=" + bindInFlight
	}

	/**
	 * 设置扫码窗口，用来过滤取景框外的码。
	 */
	fun setScanRect(left: Number, top: Number, width: Number, height: Number): Boolean {
		val activityInstance = UTSAndroid.getUniActivity() ?: return false
		// Runs on the UI thread, where contentOffsetX and contentOffsetY are written, so the
		// method returns true before the rect is applied.
		activityInstance.runOnUiThread {
			val leftPx = dpToPx(left.toFloat())
			val topPx = dpToPx(top.toFloat())
			val widthPx = dpToPx(width.toFloat())
			val heightPx = dpToPx(height.toFloat())
			// Example: left 20 dp and width 200 dp at density 2 give a rect from 40 to 440 px.
			scanRectRelative = Rect(leftPx, topPx, leftPx + widthPx, topPx + heightPx)
			updateAbsoluteScanRect()
		}
		return true
	}

	/**
	 * 设置是否允许连续识别。
	 */
	fun setContinuousScanEnabled(enabled: Boolean): Boolean {
		continuousScanEnabled = enabled
		console.log("[cashier-scanner-native] continuous scan: " + enabled)
		return true
	}

	/**
	 * 设置是否是单次识别，识别成功后解绑相机。
	 */
	fun setOneShotMode(enabled: Boolean): Boolean {
		oneShotMode = enabled
		console.log("[cashier-scanner-native] one shot mode: " + enabled)
		return true
	}

	/**
	 * 动态开关解码链，预览与相机生命周期保持不变。
	 */
	fun setAnalysisEnabled(enabled: Boolean): Boolean {
		analysisEnabled = enabled
		if (enabled) {
			// After a re-enable, a code that was already reported before analysis was turned off
			// is reported again.
			resetDuplicateSuppression()
		}
		console.log("[cashier-scanner-native] analysis enabled: " + enabled)
		return true
	}

	/**
	 * 返回当前解码链是否开启。
	 */
	fun isAnalysisEnabled(): Boolean {
		return analysisEnabled
	}

	/**
	 * 初始化相机预览并绑定识别链路。
	 */
	fun mountScanner(left: Number, top: Number, width: Number, height: Number): Boolean {
		val activityInstance = UTSAndroid.getUniActivity() ?: return false
		activityInstance.runOnUiThread {
			// ensurePreviewView must come before attachPreview, which returns early without a
			// view, and attachPreview must set previewFrame before bindCamera checks it.
			resetDuplicateSuppression()
			clearPendingReady()
			offsetRetryCount = 0
			ensurePreviewView()
			// toInt drops the fraction before the dp conversion, so 10.7 dp is treated as 10 dp.
			attachPreview(left.toInt(), top.toInt(), width.toInt(), height.toInt())
			scannerEnabled = true
			// The preview stays hidden after mount until binding succeeds and the delayed callback
			// in bindCamera shows it (at once if already bound), so a half-started camera is never
			// visible.
			hidePreview()
			logState("mount")
			bindCamera()
		}
		return true
	}

	/**
	 * 更新相机 native view 在当前页面中的位置和大小。
	 */
	fun updateScannerFrame(left: Number, top: Number, width: Number, height: Number): Boolean {
		val activityInstance = UTSAndroid.getUniActivity() ?: return false
		activityInstance.runOnUiThread {
			ensurePreviewView()
			// Moves or resizes the view only; the camera binding and its visibility are left
			// unchanged.
			attachPreview(left.toInt(), top.toInt(), width.toInt(), height.toInt())
		}
		return true
	}

	/**
	 * 启动识别并绑定相机。
	 */
	fun startScanner(): Boolean {
		val activityInstance = UTSAndroid.getUniActivity() ?: return false
		activityInstance.runOnUiThread {
			// Does not lay out the view, so it needs an earlier mount to have left previewFrame
			// non-empty.
			resetDuplicateSuppression()
			scannerEnabled = true
			hidePreview()
			logState("start")
			bindCamera()
		}
		return true
	}

	/**
	 * 停止识别并解绑相机，但保留 preview view 结构。
	 */
	fun stopScanner(): Boolean {
		val activityInstance = UTSAndroid.getUniActivity() ?: return false
		activityInstance.runOnUiThread {
			scannerEnabled = false
			clearPendingReady()
			hidePreview()
			// A null provider, meaning no bind ever completed, makes this a no-op; a pending
			// result is kept.
			cameraProvider?.unbindAll()
			cameraBound = false
			bindInFlight = false
			logState("stop")
		}
		return true
	}

	/**
	 * 完全拆除 preview view，并重置扫码窗口与坐标偏移。
	 */
	fun unmountScanner(): Boolean {
		val activityInstance = UTSAndroid.getUniActivity() ?: return false
		activityInstance.runOnUiThread {
			scannerEnabled = false
			hidePreview()
			cameraProvider?.unbindAll()
			cameraBound = false
			bindInFlight = false
			// The previewView instance and the executor are kept, so a later mount adds the same
			// view again.
			scanRect = null
			scanRectRelative = null
			previewFrame.setEmpty()
			contentOffsetX = 0
			contentOffsetY = 0
			frameOffsetOverrideX = -1f
			frameOffsetOverrideY = -1f
			offsetRetryCount = 0
			val host = previewView?.parent
			if (host is ViewGroup) {
				host.removeView(previewView)
			}
			logState("unmount")
		}
		return true
	}

	private fun ensurePreviewView() {
		val activityInstance = UTSAndroid.getUniActivity() ?: return
		if (previewView == null) {
			previewView = PreviewView(activityInstance).apply {
				setBackgroundColor(Color.BLACK)
			}
			// COMPATIBLE mode renders through a TextureView, so the alpha changes in showPreview
			// and hidePreview apply to the camera image.
			previewView?.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE)
			previewView?.setScaleType(PreviewView.ScaleType.FILL_CENTER)
			previewView?.visibility = View.INVISIBLE
		}
		// Created lazily and reused across binds; a shut-down executor is replaced.
		if (analysisExecutor == null || analysisExecutor?.isShutdown == true) {
			analysisExecutor = Executors.newSingleThreadExecutor()
		}
	}

	private fun attachPreview(leftValue: Int, topValue: Int, widthValue: Int, heightValue: Int) {
		val activityInstance = UTSAndroid.getUniActivity() ?: return
		val root = activityInstance.window.decorView.findViewById<FrameLayout>(android.R.id.content)
		val view = previewView ?: return
		val left = dpToPx(leftValue.toFloat())
		val top = dpToPx(topValue.toFloat())
		val width = dpToPx(widthValue.toFloat())
		val height = dpToPx(heightValue.toFloat())
		// The first visible view, depth first, whose class name contains "WebView" in any case.
		val webviewHost = findWebViewHost(root)
		val rawOffsetXPx = webviewHost?.let {
			val location = IntArray(2)
			it.getLocationInWindow(location)
			console.log("[cashier-scanner-native] webview host: " + it.javaClass.name + " offset=(" + location[0] + "," + location[1] + ")")
			location[0]
		} ?: run {
			console.log("[cashier-scanner-native] webview host not found, fallback to root coordinates")
			0
		}
		val rawOffsetYPx = webviewHost?.let {
			val location = IntArray(2)
			it.getLocationInWindow(location)
			location[1]
		} ?: 0
		// The override is converted from dp, while the measured offset is already in pixels.
		// Example: top 100 dp at density 3 with the webview at y 96 px gives alignedTop 396.
		contentOffsetX = if (frameOffsetOverrideX >= 0f) dpToPx(frameOffsetOverrideX) else rawOffsetXPx
		contentOffsetY = if (frameOffsetOverrideY >= 0f) dpToPx(frameOffsetOverrideY) else rawOffsetYPx
		console.log("[cashier-scanner-native] final offset=(" + contentOffsetX + "," + contentOffsetY + ") override=(" + frameOffsetOverrideX + "," + frameOffsetOverrideY + ")")
		val alignedLeft = left + contentOffsetX
		val alignedTop = top + contentOffsetY
		previewFrame.set(alignedLeft, alignedTop, alignedLeft + width, alignedTop + height)
		updateAbsoluteScanRect()
		// A FrameLayout parent other than root is dropped, so the view is then added to root.
		if (view.parent is FrameLayout && view.parent != root) {
			(view.parent as FrameLayout).removeView(view)
		}
		if (view.parent == null) {
			root.addView(view)
		}
		val params = FrameLayout.LayoutParams(width, height)
		params.leftMargin = alignedLeft
		params.topMargin = alignedTop
		view.layoutParams = params
		// Keeps the preview drawn above the webview inside root.
		view.bringToFront()
	}

	private fun updateAbsoluteScanRect() {
		val relative = scanRectRelative ?: return
		scanRect = Rect(
			relative.left + contentOffsetX,
			relative.top + contentOffsetY,
			relative.right + contentOffsetX,
			relative.bottom + contentOffsetY
		)
	}

	private fun showPreview() {
		previewView?.visibility = View.VISIBLE
		previewView?.alpha = 1f
		previewVisible = true
		logState("show")
	}

	private fun hidePreview() {
		previewView?.alpha = 0f
		previewView?.visibility = View.INVISIBLE
		previewVisible = false
		logState("hide")
	}

	private fun logState(action: String) {
		lastLifecycleAction = action
		console.log("[cashier-scanner-native] " + action + " " + getDebugState())
	}

	private fun findWebViewHost(view: View?): View? {
		view ?: return null
		// Invisible views and their whole subtrees are skipped.
		if (view.visibility != View.VISIBLE) {
			return null
		}
		val className = view.javaClass.name
		if (className.contains("WebView", ignoreCase = true) || className.contains("AdaWebview", ignoreCase = true)) {
			return view
		}
		if (view is ViewGroup) {
			for (i in 0 until view.childCount) {
				val hit = findWebViewHost(view.getChildAt(i))
				if (hit != null) {
					return hit
				}
			}
		}
		return null
	}

	private fun dpToPx(value: Float): Int {
		// Without an activity, the dp value is returned unconverted.
		val activityInstance = UTSAndroid.getUniActivity() ?: return value.toInt()
		// Truncates toward zero: 10 dp at density 2.625 gives 26.25 and then 26 px.
		return TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP,
			value,
			activityInstance.resources.displayMetrics
		).toInt()
	}

	private fun resetDuplicateSuppression() {
		lastText = ""
		consecutiveMissingFrames = 0
	}

	private fun recordMissingFrame() {
		if (lastText.isEmpty()) {
			return
		}
		consecutiveMissingFrames++
		// 连续多帧未再看到上次的码后，允许下次把同一个码重新识别为新结果。
		if (consecutiveMissingFrames >= 5) {
			resetDuplicateSuppression()
		}
	}

	private fun bindCamera() {
		val activityInstance = UTSAndroid.getUniActivity() ?: return
		val view = previewView ?: return
		if (!scannerEnabled) {
			console.log("[cashier-scanner-native] bind skipped: scanner disabled")
			return
		}
		if (previewFrame.width() <= 0 || previewFrame.height() <= 0) {
			console.log("[cashier-scanner-native] bind skipped: preview frame invalid")
			return
		}
		// bindInFlight and cameraBound stop repeated mount or start calls from requesting the
		// provider twice while a bind is pending or active; a camera already bound is shown again.
		if (bindInFlight) {
			console.log("[cashier-scanner-native] bind skipped: binding in flight")
			return
		}
		// A camera that is already bound is shown and signalled ready at once, without the 120 ms
		// delay.
		if (cameraBound) {
			console.log("[cashier-scanner-native] bind skipped: camera already bound")
			showPreview()
			synchronized(readyLock) {
				pendingReady = true
			}
			return
		}
		// Set before the asynchronous request and cleared in finally, so a success, an early
		// return or an exception all release it.
		bindInFlight = true
		val providerFuture = ProcessCameraProvider.getInstance(activityInstance)
		// The listener runs on the main executor, so the flags and views it touches are changed on
		// the UI thread.
		providerFuture.addListener({
			try {
				val provider = providerFuture.get()
				cameraProvider = provider
				// cameraProvider is assigned before the null check, so stop and unmount can unbind
				// whatever provider was obtained; after a stop or unmount the camera is not bound.
				if (provider == null || !scannerEnabled) {
					return@addListener
				}
				val preview = Preview.Builder().build()
				preview.setSurfaceProvider(view.surfaceProvider)
				// KEEP_ONLY_LATEST drops frames while the analyzer still holds one, and the
				// analyzer holds each frame until ML Kit finishes with it.
				val analysis = ImageAnalysis.Builder().setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
				analysis.setAnalyzer(analysisExecutor ?: Executors.newSingleThreadExecutor(), BarcodeAnalyzer())
				// Removes any earlier use cases before the new preview and analysis pair is bound.
				provider.unbindAll()
				// The camera follows the activity lifecycle, and the cast requires the activity to
				// be a LifecycleOwner.
				provider.bindToLifecycle(activityInstance as LifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
				cameraBound = true
				console.log("[cashier-scanner-native] camera bound")
				view.postDelayed({
					// Rechecked after the delay, so a stop or unmount in those 120 ms keeps the
					// preview hidden and sends no ready signal.
					if (!scannerEnabled || !cameraBound) {
						return@postDelayed
					}
					showPreview()
					synchronized(readyLock) {
						pendingReady = true
					}
				}, 120)
			} catch (error: Exception) {
				console.log("[cashier-scanner-native] bind failed: " + error.message)
				// On failure the preview stays hidden and pendingReady is not set.
				cameraBound = false
			} finally {
				bindInFlight = false
			}
		}, ContextCompat.getMainExecutor(activityInstance))
	}

	/**
	 * Returns the window as percentages of previewFrame, each clamped to 0..100. Example: frame
	 * left 0 and width 1000 with scanRect from 100 to 900 gives 10 to 90. With no rect or frame,
	 * the window falls back to 8–92 across and 30–70 down.
	 */
	private fun getNormalizedScanWindow(): Rect {
		val rect = scanRect
		if (rect == null || previewFrame.width() <= 0 || previewFrame.height() <= 0) {
			return Rect(8, 30, 92, 70)
		}
		val left = (((rect.left - previewFrame.left).toFloat() / previewFrame.width().toFloat()) * 100f).toInt().coerceIn(0, 100)
		val right = (((rect.right - previewFrame.left).toFloat() / previewFrame.width().toFloat()) * 100f).toInt().coerceIn(0, 100)
		val top = (((rect.top - previewFrame.top).toFloat() / previewFrame.height().toFloat()) * 100f).toInt().coerceIn(0, 100)
		val bottom = (((rect.bottom - previewFrame.top).toFloat() / previewFrame.height().toFloat()) * 100f).toInt().coerceIn(0, 100)
		// An inverted or zero-size window after clamping also falls back to the default.
		if (right <= left || bottom <= top) {
			return Rect(8, 30, 92, 70)
		}
		return Rect(left, top, right, bottom)
	}

	private fun isInsideScanWindow(barcode: Barcode, imageProxy: ImageProxy): Boolean {
		// A barcode without a bounding box is always accepted.
		val box = barcode.boundingBox ?: return true
		// The box lies in the upright picture, which a turn of 90 or 270 degrees makes higher than wide.
		val turned = imageProxy.imageInfo.rotationDegrees % 180 != 0
		// Example: a 640×480 buffer turned by 90 degrees is treated as 480 wide and 640 high.
		val width = (if (turned) imageProxy.height else imageProxy.width).toFloat()
		val height = (if (turned) imageProxy.width else imageProxy.height).toFloat()
		if (width <= 0f || height <= 0f) {
			return true
		}
		val window = getNormalizedScanWindow()
		val barcodeCenterX = (box.left + box.right) / 2f
		val barcodeCenterY = (box.top + box.bottom) / 2f
		// The percentages are applied to the upright image size: a left of 10 on a 480 px wide
		// image gives 48 px.
		val left = width * (window.left.toFloat() / 100f)
		val right = width * (window.right.toFloat() / 100f)
		val top = height * (window.top.toFloat() / 100f)
		val bottom = height * (window.bottom.toFloat() / 100f)
		return barcodeCenterX >= left && barcodeCenterX <= right && barcodeCenterY >= top && barcodeCenterY <= bottom
	}

	private class BarcodeAnalyzer : ImageAnalysis.Analyzer {
		override fun analyze(imageProxy: ImageProxy) {
			// A proxy without an image is closed at once, so the next frame is not blocked.
			val mediaImage = imageProxy.image ?: run {
				imageProxy.close()
				return
			}
			// Frames are still received while analysis or the scanner is off so that the preview keeps
			// running; each one is closed right away so the next frame can be delivered.
			if (!analysisEnabled || !scannerEnabled) {
				imageProxy.close()
				return
			}
			val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
			// The frame is closed only in the complete listener, after success or failure, because
			// ML Kit reads the media image until then.
			scanner.process(image).addOnSuccessListener { barcodes ->
				var stillInScanArea = false
				// The first pass checks whether the last reported code is still inside the window:
				// if so, the miss counter is reset; otherwise the frame counts as a miss.
				if (lastText.isNotEmpty()) {
					for (barcode in barcodes) {
						if (barcode.rawValue == lastText && isInsideScanWindow(barcode, imageProxy)) {
							stillInScanArea = true
							break
						}
					}
				}
				if (stillInScanArea) {
					consecutiveMissingFrames = 0
				} else {
					recordMissingFrame()
				}
				// The second pass reports at most one code per frame: the first in-window code
				// that is not the suppressed one.
				for (barcode in barcodes) {
					val text = barcode.rawValue ?: continue
					if (!isInsideScanWindow(barcode, imageProxy)) {
						continue
					}
					if (text == lastText) {
						continue
					}
					lastText = text
					consecutiveMissingFrames = 0
					synchronized(resultLock) {
						pendingResultText = text
						pendingResultFormat = barcode.format
					}
					// One-shot mode stops analysis and unbinds the camera on the UI thread but
					// does not hide the preview. With continuous scanning off, only analysis
					// stops, and the camera stays bound.
					if (oneShotMode) {
						scannerEnabled = false
						val activityInstance = UTSAndroid.getUniActivity()
						if (activityInstance != null) {
							activityInstance.runOnUiThread {
								cameraProvider?.unbindAll()
								cameraBound = false
								bindInFlight = false
							}
						} else {
							cameraBound = false
							bindInFlight = false
						}
					} else if (!continuousScanEnabled) {
						scannerEnabled = false
					}
					break
				}
			}.addOnFailureListener { error ->
				recordMissingFrame()
				console.log("[cashier-scanner-native] decode failed: " + error.message)
			}.addOnCompleteListener {
				imageProxy.close()
			}
		}

		/**
		 * Null leaves the analysis resolution to the ImageAnalysis defaults.
		 */
		override fun getDefaultTargetResolution(): Size? {
			return null
		}
	}
}
