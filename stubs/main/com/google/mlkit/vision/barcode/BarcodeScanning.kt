// Stand-in for ML Kit barcode scanning (com.google.mlkit.vision.barcode), whose decoder is a native
// Android library that can't load here: process() hands the decoding to ZXing, limited to the formats
// in the options, and answers with a real gms Task.
package com.google.mlkit.vision.barcode

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader

private val FORMATS = mapOf(
	Barcode.FORMAT_CODE_128 to BarcodeFormat.CODE_128,
	Barcode.FORMAT_CODE_39 to BarcodeFormat.CODE_39,
	Barcode.FORMAT_CODE_93 to BarcodeFormat.CODE_93,
	Barcode.FORMAT_ITF to BarcodeFormat.ITF,
	Barcode.FORMAT_EAN_13 to BarcodeFormat.EAN_13,
	Barcode.FORMAT_EAN_8 to BarcodeFormat.EAN_8,
	Barcode.FORMAT_UPC_A to BarcodeFormat.UPC_A,
	Barcode.FORMAT_UPC_E to BarcodeFormat.UPC_E,
)

class BarcodeScannerOptions private constructor(val formats: Set<Int>) {
	class Builder {
		private var formats = emptySet<Int>()

		fun setBarcodeFormats(format: Int, vararg moreFormats: Int): Builder {
			formats = setOf(format) + moreFormats.toSet()
			return this
		}

		fun build(): BarcodeScannerOptions = BarcodeScannerOptions(formats)
	}
}

object BarcodeScanning {
	fun getClient(options: BarcodeScannerOptions): BarcodeScanner = BarcodeScanner(options)
}

class BarcodeScanner internal constructor(options: BarcodeScannerOptions) {
	private val hints = mapOf(
		DecodeHintType.POSSIBLE_FORMATS to options.formats.mapNotNull { FORMATS[it] },
		DecodeHintType.TRY_HARDER to true,
	)

	fun process(image: InputImage): Task<List<Barcode>> {
		val source = PlanarYUVLuminanceSource(image.luminance, image.rowStride, image.height, 0, 0, image.width, image.height, false)
		return try {
			val results = GenericMultipleBarcodeReader(MultiFormatReader()).decodeMultiple(BinaryBitmap(HybridBinarizer(source)), hints)
			Tasks.forResult(results.map { toBarcode(it) })
		} catch (notFound: NotFoundException) {
			Tasks.forResult(emptyList())
		} catch (error: Exception) {
			Tasks.forException(error)
		}
	}

	private fun toBarcode(result: Result): Barcode {
		val format = FORMATS.entries.first { it.value == result.barcodeFormat }.key
		val points = result.resultPoints.orEmpty().filterNotNull()
		val box = if (points.isEmpty()) null else Rect(
			points.minOf { it.x }.toInt(),
			points.minOf { it.y }.toInt(),
			points.maxOf { it.x }.toInt(),
			points.maxOf { it.y }.toInt(),
		)
		return Barcode(result.text, format, box)
	}
}
