/*
 * Drives BleHelper through a scan and a connection while the shadow adapter and GATT produce the
 * Bluetooth callbacks, checking the status messages the game receives after each step.
 */
package com.galderel.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.galledex.iball.TestSupport;
import com.galledex.iball.start.GameTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;

import static com.galledex.iball.start.GameTest.gameGot;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J4: the ball link, with Robolectric's Bluetooth shadows standing in for the ball.
 */
@RunWith(RobolectricTestRunner.class)
public class BleHelperTest {

    /**
     * Address of the named device the test treats as the ball.
     */
    private static final String BALL = "00:11:22:33:44:55";

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void scanReportsNamedDevicesAndConnectReachesConnected() {
        GameTest.startGame();
        BleHelper ble = BleHelper.getInstance();
        ble.scanLeDevice(true, 5000);
        assertTrue(gameGot("setBleScanStatus 1"));

        // scanLeDevice must have registered exactly one scan callback; the test calls it directly
        // to simulate advertisements.
        BluetoothAdapter.LeScanCallback scan = shadowOf(ble._bluetoothAdapter).getSingleLeScanCallback();
        scan.onLeScan(ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB"), -60, new byte[0]);
        BluetoothDevice ball = ShadowBluetoothDevice.newInstance(BALL);
        shadowOf(ball).setName("iBall");
        scan.onLeScan(ball, -40, new byte[0]);
        assertTrue(gameGot("foundDevice iBall " + BALL));
        // A device without a name is not reported.
        assertFalse(gameGot("foundDevice null 66:77:88:99:AA:BB"));
        // Running the looper past the 5000 ms given to scanLeDevice ends the scan, which is
        // reported as status 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(gameGot("setBleScanStatus 2"));

        ble.connect(BALL);
        assertTrue(gameGot("setBleConnectStatus 3"));
        // The GATT exists only after connect; its shadow then fires the connection and
        // disconnection callbacks.
        shadowOf(ble._ble.getBluetoothGatt()).notifyConnection(BALL);
        assertTrue(gameGot("setBleConnectStatus 4"));
        assertTrue(gameGot("setBleServiceStatus 7"));
        shadowOf(ble._ble.getBluetoothGatt()).notifyDisconnection(BALL);
        assertTrue(gameGot("setBleConnectStatus 6"));
    }
}
