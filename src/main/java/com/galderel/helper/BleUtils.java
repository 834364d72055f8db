/*
 * Shared constants for the Bluetooth code: integer status codes that BleHelper reports to native
 * code through JniHelper, mode numbers for the device, and the GATT service and characteristic
 * UUIDs that BleHelper looks up and matches against.
 */
package com.galderel.helper;

import java.util.UUID;

public class BleUtils {
	
	/**
	 * Scan status codes, reported by scanLeDevice and by its timeout task.
	 */
	public static final int BLE_START_SCAN_DEVICES = 1;
	public static final int BLE_STOP_SCAN_DEVICES = 2;
	
	/**
	 * Connection status codes; connect, onConnect and onDisconnect report 3, 4 and 6.
	 */
	public static final int BLE_CONNECTING = 3;
	public static final int BLE_CONNECTED = 4;
	public static final int BLE_DISCONNECTING = 5;
	public static final int BLE_DISCONNECTED = 6;
	
	/**
	 * Service and verification codes; onConnect and onServiceDiscover report 7, 8 and 9 in that
	 * order.
	 */
	public static final int BLE_SERVICES_DISCOVERING = 7;
	public static final int BLE_SERVICES_DISCOVERED = 8;
	public static final int BLE_DEVICE_VERITYING = 9;
	public static final int BLE_DEVICE_VERITY_SUCCESS = 10;
	public static final int BLE_DEVICE_VERITY_FAILED = 11;


	/**
	 * Mode numbers; a value passed to switchMode is sent as the byte after 0x80.
	 */
	public static final int BLE_MODE_APP = 1;
	public static final int BLE_MODE_PRESSURE = 2;
	public static final int BLE_MODE_JUMPEGG = 3;

	public static final UUID DEVINFO_SERVICE_UUID = UUID.fromString("");
	public static final UUID DEVINFO_SERV_UUID = UUID.fromString("");
	public static final UUID DEVINFO_SYSTEM_ID_UUID = UUID.fromString("");
	public static final UUID DEVINFO_MODEL_NUMBER_UUID = UUID.fromString("");
	public static final UUID DEVINFO_SERIAL_NUMBER_UUID = UUID.fromString("");
	public static final UUID DEVINFO_FIRMWARE_REV_UUID = UUID.fromString("");
	public static final UUID DEVINFO_HARDWARE_REV_UUID = UUID.fromString("");
	public static final UUID DEVINFO_SOFTWARE_REV_UUID = UUID.fromString("");
	public static final UUID DEVINFO_MANUFACTURER_NAME_UUID = UUID
			.fromString("");
	public static final UUID DEVINFO_11073_CERT_DATA_UUID = UUID
			.fromString("");
	public static final UUID DEVINFO_PNP_ID_UUID = UUID
			.fromString("");

	/**
	 * Battery service and level characteristic, used by getBetteryStatus and matched in
	 * processData.
	 */
	public static final UUID BATT_SERVICE_UUID = UUID.fromString("");
	public static final UUID BATT_LEVEL_UUID = UUID.fromString("");


	/**
	 * Vibrator service: the input characteristic is notified and parsed in processData, and the
	 * output characteristic carries every command written by sendRawData.
	 */
	public static final UUID VIBRATOR_SERVICE_UUID = UUID
			.fromString("");
	public static final UUID VIBRATOR_RAWDATA_INPUT_UUID = UUID
			.fromString("");
	public static final UUID VIBRATOR_RAWDATA_OUTPUT_UUID = UUID
			.fromString("");

	public static final UUID SK_SERVICE_UUID = UUID
			.fromString("");
	public static final UUID SK_KEYPRESSED_UUID = UUID
			.fromString("");
}
