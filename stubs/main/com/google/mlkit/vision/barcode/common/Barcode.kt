// Stand-in for ML Kit's Barcode (com.google.mlkit.vision.barcode.common), whose decoder is a native
// Android library that can't load here. The FORMAT_* values are ML Kit's published ones.
package com.google.mlkit.vision.barcode.common

import android.graphics.Rect

class Barcode(val rawValue: String?, val format: Int, val boundingBox: Rect?) {
	companion object {
		const val FORMAT_CODE_128 = 1
		const val FORMAT_CODE_39 = 2
		const val FORMAT_CODE_93 = 4
		const val FORMAT_ITF = 128
		const val FORMAT_EAN_13 = 32
		const val FORMAT_EAN_8 = 64
		const val FORMAT_UPC_A = 512
		const val FORMAT_UPC_E = 1024
	}
}
