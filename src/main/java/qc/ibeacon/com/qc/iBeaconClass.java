/*
 * Turns a raw Bluetooth LE advertisement into a beacon record. It walks the length-prefixed
 * advertising structures, looking for one manufacturer-specific structure with the fixed four-byte
 * prefix. From that structure it reads the UUID, major, minor and transmit power, and adds the
 * device's name, address and the measured rssi.
 */
package qc.ibeacon.com.qc;

import android.bluetooth.BluetoothDevice;

public class iBeaconClass {

    public static class iBeacon {
        public String name;
        public int major;
        public int minor;
        public String proximityUuid;
        public String bluetoothAddress;
        public int txPower;
        public int rssi;
    }

    public static iBeacon fromScanData(BluetoothDevice device, int rssi, byte[] scanData) {
        if (scanData == null) {
            return null;
        }
        int i = 0;
        // Each structure is a length byte, a type byte and then length minus 1 data bytes, so at
        // least two bytes must remain.
        while (i + 1 < scanData.length) {
            int len = scanData[i] & 0xff;
            // A zero length, or a structure running past the end, ends the parse with null.
            if (len == 0 || i + 1 + len > scanData.length) {
                return null;
            }
            int d = i + 2;
            // 0xFF is the manufacturer-specific type. A length of at least 26 means a type byte
            // plus 25 data bytes, which covers d through d+24.
            if ((scanData[i + 1] & 0xff) == 0xff && len >= 26
                    && (scanData[d] & 0xff) == 0x4c && scanData[d + 1] == 0x00
                    && scanData[d + 2] == 0x02 && scanData[d + 3] == 0x15) {
                iBeacon beacon = new iBeacon();
                // Big-endian, so the bytes 0x01 0x02 give 258.
                beacon.major = ((scanData[d + 20] & 0xff) << 8) | (scanData[d + 21] & 0xff);
                beacon.minor = ((scanData[d + 22] & 0xff) << 8) | (scanData[d + 23] & 0xff);
                // No mask is applied, so the byte stays signed: 0xC5 gives -59.
                beacon.txPower = scanData[d + 24];
                beacon.rssi = rssi;
                StringBuilder hex = new StringBuilder();
                for (int k = 0; k < 16; k++) {
                    // Dashes before bytes 4, 6, 8 and 10 give the 8-4-4-4-12 hex layout.
                    if (k == 4 || k == 6 || k == 8 || k == 10) {
                        hex.append('-');
                    }
                    hex.append(String.format("%02X", scanData[d + 4 + k] & 0xff));
                }
                beacon.proximityUuid = hex.toString();
                beacon.name = device.getName();
                beacon.bluetoothAddress = device.getAddress();
                return beacon;
            }
            i += len + 1;
        }
        return null;
    }
}
