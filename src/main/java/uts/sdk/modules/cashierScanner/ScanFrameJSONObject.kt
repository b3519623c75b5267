/*
 * JSON-side frame shape; Index.kt copies its lateinit fields into a ScanFrame.
 */
package uts.sdk.modules.cashierScanner

import io.dcloud.uts.UTSJSONObject

open class ScanFrameJSONObject : UTSJSONObject() {
    lateinit var left: Number
    lateinit var top: Number
    lateinit var width: Number
    lateinit var height: Number
}
