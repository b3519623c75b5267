package uts.sdk.modules.hidKeyboardScanner

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * A paired Bluetooth device as the page sees it: its name and its address.
 */
open class HidDevice(
    @JsonNotNull
    var name: String,

    @JsonNotNull
    var address: String,
) : UTSObject()
