package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stands in for the phone's GATT link to the Bluetooth LE device (see BleDevice): Robolectric's
 * own shadow keeps only the latest bytes written, so this one also hands every written chunk to
 * the device at the other end. Registered in src/test/resources/robolectric.properties.
 */
@Implements(BluetoothGatt.class)
public class BleGatt extends ShadowBluetoothGatt {

    /** The device this connection reaches; set when the device takes the connection. */
    volatile BleDevice device;

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] chunk = characteristic.getValue();
        boolean written = super.writeCharacteristic(characteristic);
        if (written && device != null && chunk != null) {
            device.received(chunk.clone());
        }
        return written;
    }
}
