package uts.sdk.modules.hidKeyboardScanner

import android.Manifest
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.media.ToneGenerator
import android.os.Vibrator
import com.vallevia.net.PageHost
import com.vallevia.net.PageHost.pass
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToneGenerator
import stubs.ShadowBluetoothHidDevice

private const val ADDRESS = "00:11:22:33:AA:BB"

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBluetoothHidDevice::class])
class HidKeyboardTest {
	private val computer = ShadowBluetoothHidDevice.pairComputer("Till PC", ADDRESS)

	private fun connected() {
		PageHost.start(Manifest.permission.BLUETOOTH_CONNECT)
		initHidByJs()
		pass(10)
		assertTrue(connectHidByJs(ADDRESS))
		pass(10)
	}

	@After
	fun tearDown() {
		// The system drops the profile proxy, as when the app goes away.
		val adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java).adapter
		adapter.closeProfileProxy(BluetoothProfile.HID_DEVICE, computer.proxy)
	}

	@Test
	fun initRegistersKeyboardOnceBluetoothIsGranted() {
		PageHost.start(Manifest.permission.BLUETOOTH_CONNECT)
		assertTrue(isHidSupportedByJs())
		assertTrue(initHidByJs())
		assertFalse(computer.registered)
		pass(10)
		assertTrue(computer.registered)
		assertTrue(reinitHidByJs())
		pass(10)
		assertTrue(computer.registered)
	}

	@Test
	fun bluetoothDeniedLeavesHidUninitialised() {
		PageHost.start()
		assertTrue(initHidByJs())
		pass(10)
		assertFalse(computer.registered)
		assertFalse(connectHidByJs(ADDRESS))
	}

	@Test
	fun pairedDevicesAreListed() {
		PageHost.start(Manifest.permission.BLUETOOTH_CONNECT)
		val devices = getPairedDevicesByJs()
		assertEquals(listOf("Till PC" to ADDRESS), devices.map { it.name to it.address })
	}

	@Test
	fun connectAndDisconnect() {
		connected()
		assertTrue(isHidConnectedByJs())
		assertTrue(disconnectHidByJs())
		pass(10)
		assertFalse(isHidConnectedByJs())
		assertFalse(disconnectHidByJs())
		assertFalse(connectHidByJs("not an address"))
		assertFalse(connectHidByJs("00:11:22:33:44:55"))
	}

	@Test
	fun scannedTextIsTypedOnTheComputer() {
		PageHost.start(Manifest.permission.BLUETOOTH_CONNECT)
		assertFalse(sendBarcodeTextByJs("Ab-12"))
		assertFalse(sendEnterKeyByJs())
		connected()
		assertTrue(sendBarcodeTextByJs("Ab-12"))
		assertTrue(sendEnterKeyByJs())
		assertTrue(sendBarcodeTextByJs("aa ~{Z}!"))
		assertEquals("Ab-12\naa ~{Z}!", computer.screen.toString())
	}

	@Test
	fun beepAndVibrate() {
		val activity = PageHost.start()
		assertTrue(beepFeedbackByJs())
		assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().single().type())
		assertTrue(vibrateFeedbackByJs(200))
		assertEquals(200L, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)
	}
}
