package uts.sdk.modules.cashierScanner

import android.Manifest
import android.app.Activity
import android.widget.FrameLayout
import androidx.camera.view.PreviewView
import com.google.zxing.BarcodeFormat
import com.vallevia.net.PageHost
import com.vallevia.net.PageHost.awaitResult
import com.vallevia.net.PageHost.frame
import com.vallevia.net.PageHost.pass
import com.vallevia.net.PageHost.showBarcode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

private const val EAN = "5901234123457"
private const val CODE = "ABC-123"

// xhdpi: one dp is two pixels.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class CashierScannerTest {
	private fun preview(activity: Activity): PreviewView? {
		val content = activity.findViewById<FrameLayout>(android.R.id.content)
		return (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<PreviewView>().singleOrNull()
	}

	private fun assertPlaced(view: PreviewView?, left: Int, top: Int, width: Int, height: Int) {
		val params = view!!.layoutParams as FrameLayout.LayoutParams
		assertEquals(listOf(left, top, width, height), listOf(params.leftMargin, params.topMargin, params.width, params.height))
	}

	private fun state(key: String) = getScannerDebugStateByJs().split(",").first { it.startsWith("$key=") }.substringAfter("=")

	private fun mountReady() {
		assertTrue(mountScannerByJs(frame(0, 0, 320, 240)))
		pass(150)
		assertTrue(consumeScannerReadyByJs())
	}

	@After
	fun tearDown() {
		unmountScannerByJs()
		setOneShotModeByJs(false)
		setContinuousScanEnabledByJs(true)
		setAnalysisEnabledByJs(true)
		pass(100)
		clearScanResultByJs()
		consumeScannerReadyByJs()
	}

	@Test
	fun mountPlacesPreviewAndRaisesReadyOnce() {
		val activity = PageHost.start(Manifest.permission.CAMERA)
		assertTrue(mountScannerByJs(frame(10, 20, 300, 200)))
		assertPlaced(preview(activity), 20, 40, 600, 400)
		pass(10)
		assertEquals("true", state("cameraBound"))
		assertEquals("false", state("previewVisible"))
		assertFalse(consumeScannerReadyByJs())
		pass(120)
		assertEquals("true", state("previewVisible"))
		assertTrue(consumeScannerReadyByJs())
		assertFalse(consumeScannerReadyByJs())
	}

	@Test
	fun cameraDeniedMountsNothing() {
		val activity = PageHost.start()
		assertTrue(mountScannerByJs(frame(10, 20, 300, 200)))
		pass(200)
		assertNull(preview(activity))
		assertEquals("false", state("cameraBound"))
		assertFalse(consumeScannerReadyByJs())
	}

	@Test
	fun frameMovesAndOffsetOverrideLastsUntilUnmount() {
		val activity = PageHost.start(Manifest.permission.CAMERA)
		mountReady()
		assertTrue(updateScannerFrameByJs(frame(5, 6, 100, 50)))
		assertPlaced(preview(activity), 10, 12, 200, 100)
		assertTrue(setFrameOffsetByJs(3, 24))
		updateScannerFrameByJs(frame(5, 6, 100, 50))
		assertPlaced(preview(activity), 16, 60, 200, 100)
		assertTrue(unmountScannerByJs())
		assertNull(preview(activity))
		mountScannerByJs(frame(5, 6, 100, 50))
		assertPlaced(preview(activity), 10, 12, 200, 100)
	}

	@Test
	fun scanHandsEachCodeOutOnceWithItsFormat() {
		PageHost.start(Manifest.permission.CAMERA)
		mountReady()
		showBarcode(EAN, BarcodeFormat.EAN_13)
		assertEquals(EAN, awaitResult())
		assertEquals(32, getConsumedResultFormatByJs())
		assertNull(consumeLatestResultByJs())
		showBarcode(CODE, BarcodeFormat.CODE_128)
		assertEquals(CODE, awaitResult())
		assertEquals(1, getConsumedResultFormatByJs())
	}

	@Test
	fun sameCodeIsReportedAgainOnlyAfterLeavingSight() {
		PageHost.start(Manifest.permission.CAMERA)
		mountReady()
		showBarcode(EAN, BarcodeFormat.EAN_13)
		assertEquals(EAN, awaitResult())
		pass(500)
		assertNull(consumeLatestResultByJs())
		PageHost.showBlank()
		pass(500)
		showBarcode(EAN, BarcodeFormat.EAN_13)
		assertEquals(EAN, awaitResult())
		// A pending result that is cleared is never handed out.
		showBarcode(CODE, BarcodeFormat.CODE_128)
		pass(1000)
		clearScanResultByJs()
		assertNull(consumeLatestResultByJs())
	}

	@Test
	fun codeOutsideScanRectIsIgnored() {
		PageHost.start(Manifest.permission.CAMERA)
		// The left half of a 320 x 240 dp frame.
		assertTrue(setScanRectByJs(frame(0, 0, 160, 240)))
		mountReady()
		showBarcode(CODE, BarcodeFormat.CODE_128, centreX = 480)
		pass(1000)
		assertNull(consumeLatestResultByJs())
		showBarcode(CODE, BarcodeFormat.CODE_128, centreX = 160)
		assertEquals(CODE, awaitResult())
	}

	@Test
	fun codeOutsideDefaultWindowIsIgnored() {
		PageHost.start(Manifest.permission.CAMERA)
		mountReady()
		showBarcode(CODE, BarcodeFormat.CODE_128, centreY = 90)
		pass(1000)
		assertNull(consumeLatestResultByJs())
		// In portrait the upright picture is 480 x 640, and 30–70 % of its height is y 192 to 448.
		showBarcode(CODE, BarcodeFormat.CODE_128, centreX = 240, centreY = 120, portrait = true)
		pass(1000)
		assertNull(consumeLatestResultByJs())
		showBarcode(CODE, BarcodeFormat.CODE_128, centreX = 240, centreY = 420, portrait = true)
		assertEquals(CODE, awaitResult())
	}

	@Test
	fun scanModes() {
		PageHost.start(Manifest.permission.CAMERA)
		assertTrue(setAnalysisEnabledByJs(false))
		mountReady()
		showBarcode(EAN, BarcodeFormat.EAN_13)
		pass(600)
		assertNull(consumeLatestResultByJs())
		setAnalysisEnabledByJs(true)
		assertEquals(EAN, awaitResult())

		assertTrue(setContinuousScanEnabledByJs(false))
		showBarcode(CODE, BarcodeFormat.CODE_128)
		assertEquals(CODE, awaitResult())
		assertEquals("false", state("scannerEnabled"))
		assertEquals("true", state("cameraBound"))
		showBarcode(EAN, BarcodeFormat.EAN_13)
		pass(600)
		assertNull(consumeLatestResultByJs())

		setContinuousScanEnabledByJs(true)
		assertTrue(setOneShotModeByJs(true))
		startScannerByJs()
		assertEquals(EAN, awaitResult())
		pass(10)
		assertEquals("false", state("cameraBound"))
	}

	@Test
	fun stopThenStartBindsAgain() {
		val activity = PageHost.start(Manifest.permission.CAMERA)
		// Stopped before the camera provider answers, the camera stays unbound.
		mountScannerByJs(frame(0, 0, 320, 240))
		stopScannerByJs()
		pass(150)
		assertEquals("false", state("cameraBound"))
		mountReady()
		assertTrue(stopScannerByJs())
		assertEquals("false", state("cameraBound"))
		assertEquals("false", state("previewVisible"))
		showBarcode(CODE, BarcodeFormat.CODE_128)
		pass(500)
		assertNull(consumeLatestResultByJs())
		assertTrue(startScannerByJs())
		pass(150)
		assertEquals("true", state("cameraBound"))
		assertTrue(consumeScannerReadyByJs())
		assertEquals(CODE, awaitResult())
		// Started again while bound, the preview shows again and ready is raised again.
		assertTrue(startScannerByJs())
		pass(150)
		assertEquals("true", state("previewVisible"))
		assertTrue(consumeScannerReadyByJs())
		assertTrue(unmountScannerByJs())
		assertNull(preview(activity))
		assertEquals("unmount", state("lastAction"))
	}
}
