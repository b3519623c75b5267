package com.vallevia.net

import android.Manifest
import com.google.zxing.BarcodeFormat
import com.vallevia.net.PageHost.awaitResult
import com.vallevia.net.PageHost.frame
import com.vallevia.net.PageHost.pass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.ShadowBluetoothHidDevice
import uts.sdk.modules.cashierScanner.consumeLatestResultByJs
import uts.sdk.modules.cashierScanner.consumeScannerReadyByJs
import uts.sdk.modules.cashierScanner.getConsumedResultFormatByJs
import uts.sdk.modules.cashierScanner.mountScannerByJs
import uts.sdk.modules.cashierScanner.setScanRectByJs
import uts.sdk.modules.cashierScanner.stopScannerByJs
import uts.sdk.modules.cashierScanner.unmountScannerByJs
import uts.sdk.modules.hidKeyboardScanner.beepFeedbackByJs
import uts.sdk.modules.hidKeyboardScanner.connectHidByJs
import uts.sdk.modules.hidKeyboardScanner.getPairedDevicesByJs
import uts.sdk.modules.hidKeyboardScanner.initHidByJs
import uts.sdk.modules.hidKeyboardScanner.isHidConnectedByJs
import uts.sdk.modules.hidKeyboardScanner.sendBarcodeTextByJs
import uts.sdk.modules.hidKeyboardScanner.sendEnterKeyByJs

/**
 * The start: plays the runtime under Robolectric and calls the modules as the cashier page does, on
 * the codes given with -Dcodes=a,b (13 digits print as EAN-13, anything else as Code 128).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBluetoothHidDevice::class])
class CashierPageExample {
	private fun page(call: String, value: Any?) {
		println("page: $call -> $value")
	}

	@Test
	fun run() {
		val codes = System.getProperty("codes", "5901234123457,ABC-123").split(",").filter { it.isNotEmpty() }
		val computer = ShadowBluetoothHidDevice.pairComputer("Till PC", "00:11:22:33:AA:BB")
		PageHost.start(Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_CONNECT)
		page("setScanRectByJs", setScanRectByJs(frame(0, 0, 320, 240)))
		page("mountScannerByJs", mountScannerByJs(frame(0, 0, 320, 240)))
		pass(150)
		page("consumeScannerReadyByJs", consumeScannerReadyByJs())
		val results = codes.map { code ->
			PageHost.showBlank()
			pass(300)
			val ean = code.length == 13 && code.all { it.isDigit() }
			PageHost.showBarcode(code, if (ean) BarcodeFormat.EAN_13 else BarcodeFormat.CODE_128)
			awaitResult().also {
				page("consumeLatestResultByJs", it)
				page("getConsumedResultFormatByJs", getConsumedResultFormatByJs())
			}
		}
		page("consumeLatestResultByJs", consumeLatestResultByJs())
		page("initHidByJs", initHidByJs())
		pass(10)
		val devices = getPairedDevicesByJs()
		page("getPairedDevicesByJs", devices.map { it.name + " " + it.address })
		page("connectHidByJs", connectHidByJs(devices.first().address))
		pass(10)
		page("isHidConnectedByJs", isHidConnectedByJs())
		for (text in results.filterNotNull()) {
			page("sendBarcodeTextByJs", sendBarcodeTextByJs(text))
			page("sendEnterKeyByJs", sendEnterKeyByJs())
		}
		page("beepFeedbackByJs", beepFeedbackByJs())
		page("stopScannerByJs", stopScannerByJs())
		page("unmountScannerByJs", unmountScannerByJs())
		println("computer shows: " + computer.screen.toString().replace("\n", "[Enter]"))
	}
}
