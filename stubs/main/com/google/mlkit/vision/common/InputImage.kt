// Stand-in for ML Kit's InputImage (com.google.mlkit.vision.common): keeps the luminance (Y plane)
// of a camera image for the ZXing-backed BarcodeScanner stand-in.
package com.google.mlkit.vision.common

import android.media.Image

class InputImage private constructor(
	val rowStride: Int,
	val width: Int,
	val height: Int,
	val luminance: ByteArray,
) {
	companion object {
		fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage {
			val plane = image.planes[0]
			val buffer = plane.buffer.duplicate()
			val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
			return InputImage(plane.rowStride, image.width, image.height, bytes)
		}
	}
}
