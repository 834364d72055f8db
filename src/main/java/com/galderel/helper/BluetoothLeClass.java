/*
 * Holds one BLE GATT connection and forwards its events to four listener callbacks. initialize()
 * must succeed first, because connect() will not run without the adapter it stores. connect()
 * opens a GATT, and the results arrive later through mGattCallback. disconnect() keeps the GATT
 * and the address, so a later connect() to the same address reuses them. close() drops both, so
 * the next connect() builds a new GATT.
 */
package com.galderel.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

/**
 * One GATT connection to a BLE device over Android's BluetoothAdapter and BluetoothGatt; its
 * callbacks are handed to the listeners that BleHelper sets.
 */
public class BluetoothLeClass {
	private final static String TAG = "BluetoothLeClass";

	/**
	 * mGattCallback calls all four listeners without checking for null, so each must be set before
	 * connect() starts delivering events.
	 */
	public interface OnConnectListener {
		void onConnect(BluetoothGatt gatt);
	}

	public interface OnDisconnectListener {
		void onDisconnect(BluetoothGatt gatt);
	}

	public interface OnServiceDiscoverListener {
		void onServiceDiscover(BluetoothGatt gatt);
	}

	public interface OnDataAvailableListener {
		void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

		void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

		void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
	}

	private Context mContext;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * The address that mBluetoothGatt belongs to; connect() compares against it to tell a
	 * reconnect from a new device.
	 */
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;

	private OnConnectListener mOnConnectListener;
	private OnDisconnectListener mOnDisconnectListener;
	private OnServiceDiscoverListener mOnServiceDiscoverListener;
	private OnDataAvailableListener mOnDataAvailableListener;

	public BluetoothLeClass(Context c) {
		mContext = c;
	}

	public void setOnConnectListener(OnConnectListener l) {
		mOnConnectListener = l;
	}

	public void setOnDisconnectListener(OnDisconnectListener l) {
		mOnDisconnectListener = l;
	}

	public void setOnServiceDiscoverListener(OnServiceDiscoverListener l) {
		mOnServiceDiscoverListener = l;
	}

	public void setOnDataAvailableListener(OnDataAvailableListener l) {
		mOnDataAvailableListener = l;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		// Only the connected and disconnected states reach a listener. Connecting and
		// disconnecting are dropped, and status is not looked at.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mOnConnectListener.onConnect(gatt);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mOnDisconnectListener.onDisconnect(gatt);
			}
		}

		// The listener hears about services only on GATT_SUCCESS. Any other status is only logged,
		// so the listener gets nothing.
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mOnServiceDiscoverListener.onServiceDiscover(gatt);
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			mOnDataAvailableListener.onCharacteristicRead(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			mOnDataAvailableListener.onCharacteristicChanged(gatt, characteristic);
		}

		// The status is not passed on to the listener.
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			mOnDataAvailableListener.onCharacteristicWrite(gatt, characteristic);
		}
	};

	/**
	 * False when the device has no Bluetooth adapter.
	 */
	public boolean initialize() {
		// A missing BluetoothManager or a null adapter yields false. Until an adapter is stored,
		// connect() returns false.
		BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager == null) {
			return false;
		}
		mBluetoothAdapter = manager.getAdapter();
		return mBluetoothAdapter != null;
	}

	/**
	 * Connects to the device at address; the same device's earlier connection is reused.
	 */
	public boolean connect(final String address) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// With the same address and a GATT still held, this reconnects through that GATT and
		// returns that call's result instead of opening a new one.
		if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			return mBluetoothGatt.connect();
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// autoConnect false asks for a direct connection. True is returned at once; whether the
		// link came up is reported later through onConnectionStateChange.
		mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		return true;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			// The GATT and the address are kept, so connect() with the same address takes the
			// reuse path. The outcome arrives as onDisconnect.
			mBluetoothGatt.disconnect();
		}
	}

	public void close() {
		if (mBluetoothGatt != null) {
			// Clearing both fields makes the next connect() create a fresh GATT, even for the same
			// address.
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			mBluetoothDeviceAddress = null;
		}
	}

	public BluetoothGatt getBluetoothGatt() {
		return mBluetoothGatt;
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt != null) {
			// Does nothing without a GATT. The value comes back later through
			// onCharacteristicRead, and this call's own boolean is dropped.
			mBluetoothGatt.readCharacteristic(characteristic);
		}
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothGatt != null) {
			// Turns on local delivery of this characteristic's changes to onCharacteristicChanged;
			// does nothing without a GATT.
			mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		}
	}
}
