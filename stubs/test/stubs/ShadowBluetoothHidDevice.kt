// Stand-in for the Bluetooth stack's HID Device profile and the computer paired with the phone, as a
// Robolectric shadow of android.bluetooth.BluetoothHidDevice (Robolectric has none). It answers
// registerApp, connect, disconnect, sendReport and getConnectedDevices, calls the registered callback
// as the stack would, and turns the keyboard reports it gets into the text the computer shows.
package stubs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHidDevice
import android.bluetooth.BluetoothHidDeviceAppQosSettings
import android.bluetooth.BluetoothHidDeviceAppSdpSettings
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import java.util.concurrent.Executor

@Implements(BluetoothHidDevice::class)
class ShadowBluetoothHidDevice {
	@RealObject
	lateinit var proxy: BluetoothHidDevice
	private var executor: Executor? = null
	private var callback: BluetoothHidDevice.Callback? = null
	private var reportId = -1
	private var host: BluetoothDevice? = null
	private var keysDown = emptySet<Int>()

	/** What the computer shows, typed by the phone's key reports (US layout). */
	val screen = StringBuilder()

	val registered: Boolean
		get() = callback != null

	@Implementation
	protected fun __constructor__(context: Context, adapter: BluetoothAdapter) {
	}

	@Implementation
	protected fun registerApp(
		sdp: BluetoothHidDeviceAppSdpSettings,
		inQos: BluetoothHidDeviceAppQosSettings?,
		outQos: BluetoothHidDeviceAppQosSettings?,
		executor: Executor,
		callback: BluetoothHidDevice.Callback
	): Boolean {
		// The real profile registers any subclass; this one takes only a keyboard.
		if (this.callback != null || sdp.subclass != BluetoothHidDevice.SUBCLASS1_KEYBOARD) {
			return false
		}
		// The report id follows the descriptor's Report ID item (0x85).
		val descriptors = sdp.descriptors
		reportId = descriptors.indices.firstOrNull { descriptors[it] == 0x85.toByte() }?.let { descriptors[it + 1].toInt() } ?: 0
		this.executor = executor
		this.callback = callback
		executor.execute { callback.onAppStatusChanged(null, true) }
		return true
	}

	@Implementation
	protected fun unregisterApp(): Boolean {
		val registeredCallback = callback ?: return false
		host?.let { disconnect(it) }
		callback = null
		executor?.execute { registeredCallback.onAppStatusChanged(null, false) }
		return true
	}

	@Implementation
	protected fun connect(device: BluetoothDevice): Boolean {
		val registeredCallback = callback ?: return false
		host = device
		// The real stack passes through STATE_CONNECTING first; this goes straight to connected.
		executor?.execute { registeredCallback.onConnectionStateChanged(device, BluetoothProfile.STATE_CONNECTED) }
		return true
	}

	@Implementation
	protected fun disconnect(device: BluetoothDevice): Boolean {
		val registeredCallback = callback ?: return false
		if (device != host) {
			return false
		}
		host = null
		keysDown = emptySet()
		executor?.execute { registeredCallback.onConnectionStateChanged(device, BluetoothProfile.STATE_DISCONNECTED) }
		return true
	}

	@Implementation
	protected fun getConnectedDevices(): List<BluetoothDevice> {
		return listOfNotNull(host)
	}

	@Implementation
	protected fun sendReport(device: BluetoothDevice, id: Int, data: ByteArray): Boolean {
		if (device != host || id != reportId || data.size != 8) {
			return false
		}
		val shift = data[0].toInt() and 0x22 != 0
		val keys = (2 until 8).map { data[it].toInt() and 0xff }.filter { it != 0 }.toSet()
		// A key types once, when it goes down.
		for (usage in keys - keysDown) {
			screen.append(charFor(usage, shift))
		}
		keysDown = keys
		return true
	}

	private fun charFor(usage: Int, shift: Boolean): Char {
		return when (usage) {
			in 4..29 -> (if (shift) 'A' else 'a') + (usage - 4)
			in 30..56 -> (if (shift) "!@#$%^&*()\n\u001b\b\t _+{}|~:\"~<>?" else "1234567890\n\u001b\b\t -=[]\\#;'`,./")[usage - 30]
			else -> '?'
		}
	}

	companion object {
		/** Pairs a computer with the phone and puts the HID Device profile in reach; returns the computer. */
		fun pairComputer(name: String, address: String): ShadowBluetoothHidDevice {
			val context = RuntimeEnvironment.getApplication()
			val adapter = context.getSystemService(BluetoothManager::class.java).adapter
			val hid = Shadow.newInstance(
				BluetoothHidDevice::class.java,
				arrayOf(Context::class.java, BluetoothAdapter::class.java),
				arrayOf(context, adapter)
			)
			shadowOf(adapter).setProfileProxy(BluetoothProfile.HID_DEVICE, hid)
			val computer = adapter.getRemoteDevice(address)
			shadowOf(computer).setName(name)
			shadowOf(adapter).setBondedDevices(setOf(computer))
			return Shadow.extract(hid)
		}
	}
}
