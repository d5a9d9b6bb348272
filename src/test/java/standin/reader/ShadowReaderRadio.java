// Stand-in for the phone's Bluetooth radio (RunApp): a classic discovery finds the stand-in card reader
// (standin.reader.VirtualReader) under its settings standin.reader.name and standin.reader.address.
package standin.reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import static org.robolectric.Shadows.shadowOf;

@Implements(BluetoothAdapter.class)
public class ShadowReaderRadio extends ShadowBluetoothAdapter {
    @Implementation
    @Override
    protected boolean startDiscovery() {
        // Robolectric's own result is kept and returned, so the only addition is the found-device
        // broadcast.
        boolean started = super.startDiscovery();
        BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(VirtualReader.configuredAddress());
        // The name is set through Robolectric's shadow, because BluetoothDevice has no public
        // setter for it.
        shadowOf(reader).setName(VirtualReader.configuredName());
        // EXTRA_RSSI is put as a short because Android defines this extra as a short and receivers
        // read it with getShortExtra.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, reader).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -58));
        return started;
    }
}
