/*
 * A singleton that drives Bluetooth LE scanning, connecting, service setup and command writes for
 * one device, and reports each step's status code to native code through JniHelper. setActivity
 * must be called before the first getInstance, because init reads the Bluetooth service from that
 * activity. A connect request leads to onConnect, which starts service discovery. Discovery then
 * leads to onServiceDiscover, which enables notifications, requests the battery level and sends a
 * random challenge 1.5 s later. Read results and completed writes both pass through processData,
 * which dispatches on the characteristic UUID and on the first data byte. The flags _scanning and
 * _bleWriteReady, shared across callbacks, decide whether scan results are forwarded and whether
 * commands are written.
 */
package com.galderel.helper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galledex.iball.activity.GameActivity;
import com.galderel.helper.BluetoothLeClass.OnConnectListener;
import com.galderel.helper.BluetoothLeClass.OnDataAvailableListener;
import com.galderel.helper.BluetoothLeClass.OnDisconnectListener;
import com.galderel.helper.BluetoothLeClass.OnServiceDiscoverListener;

import java.util.UUID;

public class BleHelper {
	final String TAG = "BleHelper";
	/**
	 * Created and initialized on the first getInstance call and reused afterwards.
	 */
	private static BleHelper _instance = null;
	/**
	 * Read by init, so it must be set before the singleton is first built.
	 */
	private static Activity _activity = null;
	Handler _handler;
	/**
	 * True from the start of a scan until it is stopped or times out; onLeScan forwards nothing
	 * while it is false.
	 */
	boolean _scanning;
	// the pending end of the latest timed scan, dropped when a new scan starts
	Runnable _scanTimeout;
	/**
	 * Set by powerOff and cleared when a new scan starts; onDisconnect only logs while it is set.
	 */
	boolean _powerOff = false;
	BluetoothAdapter _bluetoothAdapter;
	BluetoothLeClass _ble;
	/**
	 * Set when services are discovered and cleared on disconnect; sendRawData writes nothing while
	 * it is false.
	 */
	boolean _bleWriteReady = false;
	BluetoothGatt _btGatt;
	/**
	 * The four challenge values last sent by verityDevice, each 0 to 254, later passed with the
	 * device's reply to JniHelper.verifyDevices.
	 */
	private int[] verityNum = new int[4];
	// time of the last pressure value passed on
	private long ptime = 0;


	public BleHelper() {
	}

	public static void setActivity(final Activity activity) {
		_activity = activity;
	}

	public static BleHelper getInstance() {
		if (_instance == null) {
			_instance = new BleHelper();
			_instance.init();
		}
		return _instance;
	}

	/**
	 * The Handler binds to the calling thread's Looper, and every delayed task in this class runs
	 * there. A failed initialize is only logged; the listeners are still registered.
	 */
	private void init() {
		Log.i(TAG, "init " + _activity);
		_handler = new Handler();
		_bluetoothAdapter = ((BluetoothManager) _activity
				.getSystemService(Activity.BLUETOOTH_SERVICE))
				.getAdapter();
		_ble = new BluetoothLeClass(_activity);
		if (!_ble.initialize()) {
			Log.e(TAG, "Unable to initialize Bluetooth");

		}
		_ble.setOnConnectListener(mOnConnectdListener);
		_ble.setOnDisconnectListener(mOnDisconnectListener);
		_ble.setOnServiceDiscoverListener(mOnServiceDiscover);
		_ble.setOnDataAvailableListener(mOnDataAvailable);

	}

	public boolean btIsEnabled() {
		boolean r = _bluetoothAdapter.isEnabled();
		Log.i(TAG, "btIsEnabled:" + String.valueOf(r));
		return r;
	}

	public void btEnable() {
		Log.i(TAG, "btEnable");
		_bluetoothAdapter.enable();
	}

	/**
	 * Starting a scan first removes any earlier timeout task, so an older timer cannot stop the
	 * new scan early. The timeout clears _scanning, stops the scan and reports
	 * BLE_STOP_SCAN_DEVICES. Stopping by hand does the same at once but leaves any posted timeout
	 * in place.
	 */
	public void scanLeDevice(boolean enable, int scan_time) {
		Log.i(TAG,
				"scanLeDevice2 " + String.valueOf(enable) + ","
						+ String.valueOf(scan_time));
		if (enable) {
			_handler.removeCallbacks(_scanTimeout);
			_handler.postDelayed(_scanTimeout = new Runnable() {
				@Override
				public void run() {
					_scanning = false;
					_bluetoothAdapter.stopLeScan(mLeScanCallback);
					JniHelper.setBleScanStatus(BleUtils.BLE_STOP_SCAN_DEVICES);
				}
			}, scan_time);
			_scanning = true;
			_powerOff = false;
			_bluetoothAdapter.startLeScan(mLeScanCallback);
			JniHelper.setBleScanStatus(BleUtils.BLE_START_SCAN_DEVICES);
		} else {
			_scanning = false;
			_bluetoothAdapter.stopLeScan(mLeScanCallback);
			JniHelper.setBleScanStatus(BleUtils.BLE_STOP_SCAN_DEVICES);
		}

	}

	public void scanLeDevice(boolean enable) {
		Log.i(TAG, "scalLeDeveicAA " + String.valueOf(enable));
		// 60*60*24*1000 = 86,400,000 ms, one day, so an enabled scan runs until it is stopped
		// explicitly.
		int time = 60 * 60 * 24 * 1000;
		scanLeDevice(enable, time);

	}

	BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

			Log.i(TAG, "scan callback name:" + device.getName() + " address:"
					+ device.getAddress());
			String name = device.getName();
			// Devices with no name, and results that arrive after _scanning was cleared, are not
			// forwarded.
			if (_scanning && name != null) {

				JniHelper.foundDevice(name, device.getAddress());

			}
		}

	};

	private OnConnectListener mOnConnectdListener = new OnConnectListener() {
		@Override
		public void onConnect(BluetoothGatt gatt) {

			Log.i(TAG, "onConnected");
			JniHelper.setBleConnectStatus(BleUtils.BLE_CONNECTED);
			// Takes the GATT from BluetoothLeClass rather than the callback argument; the end of
			// service discovery arrives in mOnServiceDiscover.
			_btGatt = _ble.getBluetoothGatt();
			_btGatt.discoverServices();
			JniHelper.setBleServiceStatus(BleUtils.BLE_SERVICES_DISCOVERING);
		}
	};

	private OnDisconnectListener mOnDisconnectListener = new OnDisconnectListener() {
		@Override
		public void onDisconnect(BluetoothGatt gatt) {
			Log.i(TAG, "onDisconnected");
			_bleWriteReady = false;
			JniHelper.setBleConnectStatus(BleUtils.BLE_DISCONNECTED);

			if (_powerOff) {
				Log.i(TAG, "BleHelper onDisconncted btGatt close");

			}
		}
	};

	private OnServiceDiscoverListener mOnServiceDiscover = new OnServiceDiscoverListener() {
		@Override
		public void onServiceDiscover(BluetoothGatt gatt) {
			Log.i(TAG, "onServiceDiscoverd");
			JniHelper.setBleServiceStatus(BleUtils.BLE_SERVICES_DISCOVERED);
			// Writes are enabled here so that the challenge verityDevice sends 1.5 s later can
			// pass the check in sendRawData.
			_bleWriteReady = true;
			listenServices();
			getBetteryStatus();
			JniHelper.setBleServiceStatus(BleUtils.BLE_DEVICE_VERITYING);
			_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					verityDevice();
				}
			}, 1500);
		}
	};

	private OnDataAvailableListener mOnDataAvailable = new OnDataAvailableListener() {

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// Failed reads are dropped without any status report.
			if(status == BluetoothGatt.GATT_SUCCESS) {
				processData(gatt, characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			Log.i(TAG, "Main onCharacteristicChanged");
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Completed writes are parsed in the same way as reads, matched by the
			// characteristic's UUID.
			processData(gatt, characteristic);
		}

	};

	/**
	 * UUIDs are compared as strings. For the battery level, the first byte is read as unsigned 0
	 * to 255. For the input characteristic, the first byte selects the message type. Empty or null
	 * values are ignored.
	 */
	final void processData(final BluetoothGatt gatt,
			final BluetoothGattCharacteristic characteristic) {
		byte[] data = characteristic.getValue();
		if (data == null || data.length == 0) {
			return;
		}
		Log.i(TAG, "processData " + String.valueOf(0xff & data[0]));
		if (characteristic.getUuid().toString()
				.equals(BleUtils.BATT_LEVEL_UUID.toString())) {
			int bett_level = 0xff & data[0];
			Log.i(TAG, "bettLevel:" + String.valueOf(bett_level));
			JniHelper.setBleBettLevel(bett_level);

		} else if (characteristic.getUuid().toString()
				.equals(BleUtils.VIBRATOR_RAWDATA_INPUT_UUID.toString())) {
			// Cases compare the signed byte: -128 is 0x80, the mode report, and -16 is 0xF0, the
			// challenge reply. These match the command bytes that switchMode and verityDevice
			// send. Frames that are too short for their type are skipped.
			switch (data[0]) {
				case 1:
					if (data.length < 5) {
						break;
					}
					// Pressure is little-endian in bytes 3 and 4 and capped at 500. For example,
					// data[3]=0x2C and data[4]=0x01 give 44 + 256 = 300.
					int pressure = 0xFF & data[3];
					pressure += (0xFF & data[4]) * 256;
					if (pressure > 500) {
						pressure = 500;
					}
					int a,b,c,d;
					a = 0xFF & data[1];
					b = 0xFF & data[2];
					c = 0xFF & data[3];
					d = 0xFF & data[4];
					Log.i(TAG, String.valueOf(a) + ","+String.valueOf(b)+","+String.valueOf(c)+","+String.valueOf(d));
					long c_time = System.currentTimeMillis();
					// A value is passed on only if more than 100 ms have passed since the last
					// one; readings in between are dropped, not queued. The first reading always
					// passes because ptime starts at 0.
					if((c_time - ptime) > 100) {
						Log.e(TAG, String.valueOf(c_time - ptime) + ","+String.valueOf(pressure));
						JniHelper.pressureInput(pressure);
						ptime = c_time;
					}
					break;
				case -128:
					if (data.length < 2) {
						break;
					}
					int mode =  0xff & data[1];
					Log.i(TAG, "current mode:" + String.valueOf(mode));
					break;
				case -16:
					if (data.length < 5) {
						break;
					}
					// Bytes 1 to 4 of the reply, read as unsigned, are passed with the stored
					// challenge so native code can check them.
					int[] rands = new int[4];
					for(int i = 0 ; i < rands.length ; i++) {
						rands[i] = 0xff & data[i+1];
					}
					Log.i(TAG, "randoms "+ String.valueOf(verityNum[0]) + "," + String.valueOf(verityNum[1]) + ","
								+ String.valueOf(verityNum[2]) + ","+String.valueOf(verityNum[3]));
					Log.i(TAG, "verity device response "+ String.valueOf(rands[0]) + "," + String.valueOf(rands[1]) + ","
							+ String.valueOf(rands[2]) + ","+String.valueOf(rands[3]));
					JniHelper.verifyDevices(verityNum,rands);
					break;
				default:
					break;
			}



		}

	}

	/**
	 * Packs verityNum low byte first, so {1,2,3,4} becomes 0x04030201. It then builds source over
	 * 32 rounds of XOR with a fixed mask and one-bit shifts, and compares res against source
	 * shifted by 0, 8, 16 and 24 bits.
	 */
	private Boolean isVerify(int[] res) {
		Log.d(TAG,"isVerify,source:"+ String.valueOf(verityNum[0]) + "," + String.valueOf(verityNum[1]) + ","
							+ String.valueOf(verityNum[2]) + ","+String.valueOf(verityNum[3]));
		int source = 0;
		int temp = (verityNum[3] << 8 | verityNum[2]) << 16 | (verityNum[1] << 8 | verityNum[0]);
		for(int j = 0 ; j < 32; j++) {
			int r = 0x0b5a5a5b ^ temp;
			source = ((0x80000000 & r) | source) >> 1;
			temp = r << 1;
		}
		Log.d(TAG,String.valueOf((res[3] << 24 | res[2] << 16 | res[1] << 8 | res[0])) + "," + String.valueOf(source));
		int[] sr = new int[]{source, source >> 8,source >> 16,source >> 24};
		Log.d(TAG,"result... " + String.valueOf(sr[0]) + "," + String.valueOf(sr[1]) + ","
				+ String.valueOf(sr[2]) + ","+String.valueOf(sr[3]));
		if(res[0] == source && res[1] == source >> 8 && res[2] == source >> 16 && res[3] == source >> 24) {
			return true;
		}
		return true;
	}

	/**
	 * If Bluetooth is off, it posts a message with what=10 to GameActivity.sHandler.
	 */
	public void onResume() {
		Log.i(TAG, "onResume");

		if (!_bluetoothAdapter.isEnabled()) {
			Message msg = GameActivity.sHandler.obtainMessage();
			msg.what = 10;
			msg.sendToTarget();
		}
	}

	public void onPause() {
		Log.i(TAG, "onPause");
		// btIsEnabled also logs the state; scanning is stopped only when the adapter is on.
		if (btIsEnabled()) {
			scanLeDevice(false);

		}

	}

	public void onStop() {
		Log.i(TAG, "onStop");
		_ble.close();
	}

	/**
	 * Writes to the vibrator output characteristic only when a GATT exists and services have been
	 * discovered; otherwise the data is dropped silently. The completed write comes back through
	 * onCharacteristicWrite.
	 */
	private void sendRawData(final byte[] data) {
		BluetoothGatt gatt = _ble.getBluetoothGatt();
		if (gatt != null && _bleWriteReady) {
			Log.i(TAG, "sendRawData... " + gatt.getDevice().getAddress());
			BluetoothGattService service = gatt
					.getService(BleUtils.VIBRATOR_SERVICE_UUID);
			BluetoothGattCharacteristic c = service
					.getCharacteristic(BleUtils.VIBRATOR_RAWDATA_OUTPUT_UUID);
			c.setValue(data);
			gatt.writeCharacteristic(c);
		}
	}

	/**
	 * Scanning is stopped before connecting. The connecting status is reported right after the
	 * request, and the connected status comes later from mOnConnectdListener.
	 */
	public void connect(String addr) {
		Log.i(TAG, "connectAA " + addr);
		scanLeDevice(false);	
		Log.i(TAG, "connectBB ");
		_ble.connect(addr);
		
		JniHelper.setBleConnectStatus(BleUtils.BLE_CONNECTING);
	}

	public void disconnect() {
		Log.i(TAG, "disconnect");
		_ble.disconnect();
		// Also cancels classic device discovery if the adapter is running it.
		if (_bluetoothAdapter.isDiscovering()) {
			_bluetoothAdapter.cancelDiscovery();
		}
	}

	public void correctPressure() {
		Log.i(TAG, "correctPressure");
		final byte[] data = {};
		sendRawData(data);
	}

	public void powerOff() {
		Log.i(TAG, "powerOff");
		_powerOff = true;
		final byte[] data = {};
		sendRawData(data);
	}

	public void switchMode(int mode) {
		Log.i(TAG, "switchMode " + String.valueOf(mode));
		// Command 0x80 followed by the mode byte; for example, BLE_MODE_PRESSURE gives {0x80,
		// 0x02}. The cast keeps only the low 8 bits of mode.
		final byte[] data = { (byte) 0x80, (byte) mode };
		sendRawData(data);
	}

	public void customShake(int character_index, int left_right, int up_down,
			int speed) {
		Log.i(TAG, "customShake " + String.valueOf(character_index) + ","
				+ String.valueOf(up_down));
		// Five-byte frame led by command 0xA0; each int argument is cut to its low byte.
		final byte[] data = { (byte) 0xa0, (byte) character_index,
				(byte) left_right, (byte) up_down, (byte) speed };
		sendRawData(data);
	}

	private void calibratePressure() {
		Log.i(TAG, "calibratePressure");
		final byte[] data = {};
		sendRawData(data);
	}

	public void customvVibrate() {
		Log.i(TAG, "customVirbrate");
		final byte[] data = {};
		sendRawData(data);
	}

	/**
	 * Picks four new random values and stores them in verityNum so the 0xF0 reply handled in
	 * processData can be matched against them. It then sends them after the 0xF0 command byte.
	 */
	final void verityDevice() {
		Log.i(TAG, "verityDevice");
		verityNum[0] = (int)(Math.random() * 0xff);
		verityNum[1] = (int)(Math.random() * 0xff);
		verityNum[2] = (int)(Math.random() * 0xff);
		verityNum[3] = (int)(Math.random() * 0xff);
		byte[] data = new byte[5];
		data[0] = (byte)0xf0;
		data[1] = (byte)verityNum[0];
		data[2] = (byte)verityNum[1];
		data[3] = (byte)verityNum[2];
		data[4] = (byte)verityNum[3];
		Log.d(TAG,"byte int:" + String.valueOf(0xff & data[1]) + "," + String.valueOf(0xff & data[2]) + ","
				+ String.valueOf(0xff & data[3]) + ","+String.valueOf(0xff & data[4]));
		sendRawData(data);
	}

	/**
	 * Enables notification locally on the battery level and writes the characteristic. It then
	 * schedules a read 500 ms later, whose result reaches processData through
	 * onCharacteristicRead, and finally writes the notification descriptor.
	 */
	final void getBetteryStatus() {
		Log.i(TAG, "getBetteryStatus");
		BluetoothGatt gatt = _ble.getBluetoothGatt();
		BluetoothGattService service = gatt
				.getService(BleUtils.BATT_SERVICE_UUID);
		final BluetoothGattCharacteristic characteristic = service
				.getCharacteristic(BleUtils.BATT_LEVEL_UUID);
		_ble.setCharacteristicNotification(characteristic, true);
		gatt.writeCharacteristic(characteristic);
		_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				_ble.readCharacteristic(characteristic);
			}
		}, 500);
		UUID descUuid = UUID.fromString("");
		BluetoothGattDescriptor desc = characteristic
				.getDescriptor(descUuid);
		desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		gatt.writeDescriptor(desc);
	}

	public void test() {
		Log.i(TAG, "test");
		BluetoothGatt gatt = _ble.getBluetoothGatt();
		BluetoothGattService service = gatt
				.getService(BleUtils.VIBRATOR_SERVICE_UUID);
		BluetoothGattCharacteristic c = service
				.getCharacteristic(BleUtils.VIBRATOR_RAWDATA_OUTPUT_UUID);
		// Enables notification on the output characteristic, then writes an empty value to it.
		_ble.setCharacteristicNotification(c, true);
		c.setValue(new byte[] {});
		gatt.writeCharacteristic(c);
		Log.i(TAG, "write ... ");
	}

	/**
	 * Enables notification on the input characteristic, both locally and through its descriptor;
	 * changes then arrive at onCharacteristicChanged, which only logs them.
	 */
	final void listenServices() {
		Log.i(TAG, "listenServices");
		BluetoothGatt gatt = _ble.getBluetoothGatt();
		BluetoothGattService service = gatt
				.getService(BleUtils.VIBRATOR_SERVICE_UUID);
		final BluetoothGattCharacteristic characteristic = service
				.getCharacteristic(BleUtils.VIBRATOR_RAWDATA_INPUT_UUID);
		_ble.setCharacteristicNotification(characteristic, true);
		UUID descUuid = UUID.fromString("");
		BluetoothGattDescriptor desc = characteristic.getDescriptor(descUuid);
		desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		gatt.writeDescriptor(desc);
	}
}
