/*
 * Gives the JavaScript side control of a camera scanner. Each ByJs function passes its arguments
 * to a matching function value, which forwards them to CashierScannerNative and returns its result
 * unchanged. mountScanner is the only call gated on the camera permission: it checks the
 * permission, requests it if needed, and runs the native mount only once it is granted. Calls that
 * take a frame copy left, top, width and height from a ScanFrameJSONObject into a ScanFrame, then
 * pass the four numbers on.
 */
package uts.sdk.modules.cashierScanner

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts.console

/**
 * Calls onGranted at once if CAMERA is already granted, or later from the permission callback. If
 * there is no activity, onGranted never runs and the function only logs.
 */
fun ensurePermission(onGranted: () -> Unit) {
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        console.log("[cashier-scanner] activity unavailable")
        return
    }
    if (UTSAndroid.checkSystemPermissionGranted(activity, _uA("android.permission.CAMERA"))) {
        onGranted()
        return
    }

    UTSAndroid.requestSystemPermission(
        activity,
        _uA("android.permission.CAMERA"),
        { allGranted, _ ->
            if (allGranted) {
                onGranted()
            }
        },
        { _, _ ->
            console.log("[cashier-scanner] camera permission denied")
        }
    )
}

/**
 * Returns true as soon as the mount is handed to ensurePermission, even when permission is denied
 * or still pending. The native mount's own result is discarded, so true does not mean the scanner
 * is mounted.
 */
val mountScanner = fun(frame: ScanFrame): Boolean {
    ensurePermission {
        CashierScannerNative.mountScanner(frame.left, frame.top, frame.width, frame.height)
    }
    return true
}

/**
 * Like every forwarder below, this calls native code directly, with no permission check.
 */
val updateScannerFrame = fun(frame: ScanFrame): Boolean {
    return CashierScannerNative.updateScannerFrame(frame.left, frame.top, frame.width, frame.height)
}

val setScanRect = fun(frame: ScanFrame): Boolean {
    return CashierScannerNative.setScanRect(frame.left, frame.top, frame.width, frame.height)
}

val setContinuousScanEnabled = fun(enabled: Boolean): Boolean {
    return CashierScannerNative.setContinuousScanEnabled(enabled)
}

val setOneShotMode = fun(enabled: Boolean): Boolean {
    return CashierScannerNative.setOneShotMode(enabled)
}

val setAnalysisEnabled = fun(enabled: Boolean): Boolean {
    return CashierScannerNative.setAnalysisEnabled(enabled)
}

val setFrameOffset = fun(x: Number, y: Number): Boolean {
    return CashierScannerNative.setFrameOffset(x, y)
}

val startScanner = fun(): Boolean {
    return CashierScannerNative.startScanner()
}

val stopScanner = fun(): Boolean {
    return CashierScannerNative.stopScanner()
}

val unmountScanner = fun(): Boolean {
    return CashierScannerNative.unmountScanner()
}

/**
 * Null passes through unchanged from the native call.
 */
val consumeLatestResult = fun(): String? {
    return CashierScannerNative.consumeLatestResult()
}

val getConsumedResultFormat = fun(): Number {
    return CashierScannerNative.getConsumedResultFormat()
}

val clearScanResult = fun() {
    CashierScannerNative.clearPendingResult()
}

val consumeScannerReady = fun(): Boolean {
    return CashierScannerNative.consumeReady()
}

val getScannerDebugState = fun(): String {
    return CashierScannerNative.getDebugState()
}

/**
 * Reading a ScanFrameJSONObject field that was never set throws
 * UninitializedPropertyAccessException here, before any native call.
 */
fun mountScannerByJs(frame: ScanFrameJSONObject): Boolean {
    return mountScanner(
        ScanFrame(
            frame.left,
            frame.top,
            frame.width,
            frame.height
        )
    )
}

fun updateScannerFrameByJs(frame: ScanFrameJSONObject): Boolean {
    return updateScannerFrame(
        ScanFrame(
            frame.left,
            frame.top,
            frame.width,
            frame.height
        )
    )
}

fun setScanRectByJs(frame: ScanFrameJSONObject): Boolean {
    return setScanRect(
        ScanFrame(
            frame.left,
            frame.top,
            frame.width,
            frame.height
        )
    )
}

fun setContinuousScanEnabledByJs(enabled: Boolean): Boolean {
    return setContinuousScanEnabled(enabled)
}

fun setOneShotModeByJs(enabled: Boolean): Boolean {
    return setOneShotMode(enabled)
}

fun setAnalysisEnabledByJs(enabled: Boolean): Boolean {
    return setAnalysisEnabled(enabled)
}

fun setFrameOffsetByJs(x: Number, y: Number): Boolean {
    return setFrameOffset(x, y)
}

fun startScannerByJs(): Boolean {
    return startScanner()
}

fun stopScannerByJs(): Boolean {
    return stopScanner()
}

fun unmountScannerByJs(): Boolean {
    return unmountScanner()
}

fun consumeLatestResultByJs(): String? {
    return consumeLatestResult()
}

fun getConsumedResultFormatByJs(): Number {
    return getConsumedResultFormat()
}

fun clearScanResultByJs() {
    clearScanResult()
}

fun consumeScannerReadyByJs(): Boolean {
    return consumeScannerReady()
}

fun getScannerDebugStateByJs(): String {
    return getScannerDebugState()
}
