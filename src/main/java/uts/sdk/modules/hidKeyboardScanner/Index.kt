/*
 * Gives the JavaScript side a Bluetooth HID keyboard link. initHid asks for BLUETOOTH_CONNECT and
 * calls HidKeyboardNative.init only after the grant. The other functions forward straight to
 * HidKeyboardNative and return its result. getPairedDevices builds its list by index from the
 * native paired count, names and addresses. Each ByJs function only delegates to its matching
 * function value.
 */
package uts.sdk.modules.hidKeyboardScanner

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts.console

/**
 * Returns false only when there is no activity. Unlike the cashier module, it sends the permission
 * request every time without checking first.
 */
val initHid = fun(): Boolean {
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        console.log("[hid-keyboard] activity unavailable")
        return false
    }

    console.log("[hid-keyboard] initHid: request BLUETOOTH_CONNECT")
    UTSAndroid.requestSystemPermission(
        activity,
        _uA("android.permission.BLUETOOTH_CONNECT"),
        { granted, _ ->
            console.log("[hid-keyboard] initHid: permission result = $granted")
            // init runs only on a grant. A denial in this callback just logs, and the second
            // callback also only logs.
            if (granted) {
                HidKeyboardNative.init()
            } else {
                console.log("[hid-keyboard] bluetooth permission denied by user")
            }
        },
        { _, _ ->
            console.log("[hid-keyboard] bluetooth permission request failed")
        }
    )

    // 授权是异步回调；这里只表示授权请求已发起。
    return true
}

val isHidSupported = fun(): Boolean {
    return HidKeyboardNative.isSupported()
}

val reinitHid = fun(): Boolean {
    return HidKeyboardNative.reinit()
}

val getPairedDevices = fun(): UTSArray<HidDevice> {
    val list = UTSArray<HidDevice>()
    // When the device is unsupported, an empty list comes back without the count ever being
    // queried.
    if (!HidKeyboardNative.isSupported()) return list

    val count = HidKeyboardNative.getPairedCount()
    // Indices run from 0 to count-1: a count of 2 gives entries 0 and 1, each pairing the name and
    // address at the same index. A count of zero or less gives an empty list.
    for (i in 0 until count) {
        list.push(
            HidDevice(
                HidKeyboardNative.getPairedName(i),
                HidKeyboardNative.getPairedAddress(i)
            )
        )
    }
    return list
}

val connectHid = fun(address: String): Boolean {
    return HidKeyboardNative.connect(address)
}

val isHidConnected = fun(): Boolean {
    return HidKeyboardNative.isConnected()
}

val sendBarcodeText = fun(text: String): Boolean {
    return HidKeyboardNative.sendBarcode(text)
}

val sendEnterKey = fun(): Boolean {
    return HidKeyboardNative.sendEnter()
}

val disconnectHid = fun(): Boolean {
    return HidKeyboardNative.disconnect()
}

val beepFeedback = fun(): Boolean {
    return HidKeyboardNative.beep()
}

val vibrateFeedback = fun(duration: Number): Boolean {
    return HidKeyboardNative.vibrate(duration)
}

fun initHidByJs(): Boolean {
    return initHid()
}

fun isHidSupportedByJs(): Boolean {
    return isHidSupported()
}

fun reinitHidByJs(): Boolean {
    return reinitHid()
}

fun getPairedDevicesByJs(): UTSArray<HidDevice> {
    return getPairedDevices()
}

fun connectHidByJs(address: String): Boolean {
    return connectHid(address)
}

fun isHidConnectedByJs(): Boolean {
    return isHidConnected()
}

fun sendBarcodeTextByJs(text: String): Boolean {
    return sendBarcodeText(text)
}

fun sendEnterKeyByJs(): Boolean {
    return sendEnterKey()
}

fun disconnectHidByJs(): Boolean {
    return disconnectHid()
}

fun beepFeedbackByJs(): Boolean {
    return beepFeedback()
}

/**
 * millis is passed on as duration without any conversion.
 */
fun vibrateFeedbackByJs(millis: Number): Boolean {
    return vibrateFeedback(millis)
}
