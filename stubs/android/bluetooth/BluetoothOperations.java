/*
 * Stand-in for the receipt-printer SDK (not the real library): the Bluetooth side of the
 * printer connection. app.worker.BluetoothPrinter fills in the adapter, the device and the
 * RFCOMM socket with its output stream; write sends bytes down that stream.
 */
package bluetooth;

import java.io.IOException;
import java.io.OutputStream;

import util.PrinterState;

public class BluetoothOperations {
    public final PrinterState printer;
    /**
     * The BluetoothAdapter, BluetoothDevice and BluetoothSocket, set by the caller.
     */
    public Object adapter;
    public Object device;
    public Object socket;
    public OutputStream outputStream;

    public BluetoothOperations(PrinterState printer) {
        this.printer = printer;
    }

    /**
     * Writes the first length bytes of data to the printer; a length of 0 or more than the array
     * holds sends the whole array.
     */
    public void write(int length, byte[] data) throws IOException {
        int count = length > 0 && length <= data.length ? length : data.length;
        outputStream.write(data, 0, count);
    }
}
