/*
 * Holds a scan rectangle as four non-null Numbers that are handed to the native scanner calls.
 */
package uts.sdk.modules.cashierScanner

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ScanFrame(
    @JsonNotNull
    var left: Number,

    @JsonNotNull
    var top: Number,

    @JsonNotNull
    var width: Number,

    @JsonNotNull
    var height: Number,
) : UTSObject()
