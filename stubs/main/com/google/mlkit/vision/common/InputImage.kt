// Stand-in for ML Kit's InputImage (com.google.mlkit.vision.common): keeps the luminance (Y plane)
// of a camera image for the ZXing-backed BarcodeScanner stand-in, turned upright by the rotation
// given, so that results lie in the upright picture as ML Kit gives them.
package com.google.mlkit.vision.common

import android.media.Image

class InputImage private constructor(
	val rowStride: Int,
	val width: Int,
	val height: Int,
	val luminance: ByteArray,
) {
	private fun turnedClockwise() = InputImage(height, height, width, ByteArray(width * height) { luminance[(height - 1 - it % height) * rowStride + it / height] })

	companion object {
		fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage {
			val plane = image.planes[0]
			val buffer = plane.buffer.duplicate()
			val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
			var upright = InputImage(plane.rowStride, image.width, image.height, bytes)
			// Rotations that are not a multiple of 90 are truncated here, where ML Kit throws.
			repeat(rotationDegrees / 90 % 4) { upright = upright.turnedClockwise() }
			return upright
		}
	}
}
