/*
 * Finds a paired Bluetooth printer by name, opens an RFCOMM socket to it and sends text over it.
 * connectPrinter switches the adapter on if needed and polls until it is on. It then moves the
 * shared PrinterState through stages 0 to 3: objects set up, Bluetooth enabled, bonded name and
 * address list read, socket and output stream open. sendString writes only at stage 3, so
 * connectPrinter must succeed first. The single instance from getInstance holds the PrinterState
 * and the connected flag that both methods share.
 */
package app.worker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

import bluetooth.BluetoothOperations;

import command.CommandBuilder;

import util.PrinterState;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class BluetoothPrinter {
    /**
     * Created lazily by getInstance; the class-level lock on that method keeps two threads from
     * each creating one.
     */
    public static BluetoothPrinter instance = null;
    /**
     * Shared connection state; stays null until connectPrinter first finds a matching bonded
     * device.
     */
    public PrinterState printer;
    public BluetoothAdapter adapter = null;
    /**
     * Result of the latest connectPrinter call; it is reset to false at the start of each call.
     */
    public boolean connected = false;

    public BluetoothPrinter() {
        // getDefaultAdapter returns null on hardware without Bluetooth, and connectPrinter then
        // returns false straight away.
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public synchronized static BluetoothPrinter getInstance() {
        if (null == instance) {
            instance = new BluetoothPrinter();
        }
        return instance;
    }

    /**
     * Returns true when a printer is connected. It blocks the caller for up to about 11 seconds
     * waiting for the adapter, plus 15 seconds after enabling Bluetooth, plus the time the socket
     * connect takes, so it belongs off the main thread.
     */
    public final boolean connectPrinter() {
        connected = false;
        if (adapter != null) {
            final int state = adapter.getState();
            // An adapter that is off or turning off is switched on, and the poll below waits for
            // it; enable() only starts the change, so the state is not yet ON here.
            if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                connected = false;
                adapter.enable();
            } else {
                // If the adapter is already on and the earlier connection still reports status 0,
                // that connection is reused without touching the socket.
                if (printer != null && printer.getStatus() == 0) { connected = true; return true; }
            }
            // poll the adapter once a second until it is on
            int sleepCount = 0;
            // Each pass checks the state and then sleeps a second. sleepCount runs from 0 to 10,
            // so there are 11 checks over about 11 seconds before giving up; an interrupted sleep
            // is not counted.
            do {
                if (adapter.getState() == BluetoothAdapter.STATE_ON) {
                    // Only devices that are already bonded are considered; no pairing is
                    // attempted.
                    final Set<BluetoothDevice> devices = adapter.getBondedDevices();
                    if (devices != null)
                        paired:
                                for (final BluetoothDevice device : devices) {
                                    final String deviceName = device.getName();
                                    // The first device whose name matches one of the three
                                    // accepted names, ignoring case, triggers the connect. break
                                    // paired stops the scan after it, whether or not it connected.
                                    if ("MPT-58".equalsIgnoreCase(deviceName) || "MPT58".equalsIgnoreCase(deviceName) || "InnerPrinter".equalsIgnoreCase(deviceName)) {
                                        if (!connected) { // make a connection to the printer
                                            if (printer == null) printer = new PrinterState();

                                            boolean found = false;
                                            final PrinterState printer = this.printer;
                                            Log.d("PRTLIB", "LnitLib...");
                                            // Stage 0 means nothing is set up yet, so fresh
                                            // operations and command builder objects are made. At
                                            // other stages found stays false, so the bonded list
                                            // step is skipped.
                                            if (printer.state == 0) {
                                                printer.operations = new BluetoothOperations(printer);
                                                printer.commandBuilder = new CommandBuilder(6, false);
                                                printer.operations.adapter = BluetoothAdapter.getDefaultAdapter();
                                                if (printer.operations.adapter != null) {
                                                    if (!((BluetoothAdapter) printer.operations.adapter).isEnabled()) {
                                                        ((BluetoothAdapter) printer.operations.adapter).enable();
                                                        if (!((BluetoothAdapter) printer.operations.adapter).isEnabled()) {
                                                            printer.state = 1;
                                                            found = true;
                                                            Log.d("PRTLIB", "BTO_EnableBluetooth --> Open OK");
                                                        }
                                                    } else found = true;
                                                } else Log.d("PRTLIB", "BTO_EnableBluetooth --> mBluetoothAdapter is null");

                                                // Once Bluetooth is confirmed on, the thread sleeps
                                                // 15 seconds before reading the bonded devices.
                                                if (found) {
                                                    Log.d("PRTLIB", "LnitLib --> Status OK, the bluetooth is started");
                                                    printer.state = 1;
                                                    // Wait for 15 seconds
                                                    try {
                                                        Thread.sleep(15000);
                                                    } catch (final InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            List<String> bondedDeviceList = new ArrayList<String>();
                                            if (found) {
                                                Log.d("PRTLIB", "GetBondedDevices...");
                                                ArrayList<String> pairedList = null;
                                                // This step requires stage 1. The list it builds
                                                // alternates name and address, so a device whose
                                                // name is at index j has its address at j + 1.
                                                if (printer.state == 1) {
                                                    final BluetoothOperations operations = printer.operations;
                                                    Log.d("PRTLIB", "BTO_GetBondedDevice...");
                                                    final BluetoothAdapter operationsAdapter = (BluetoothAdapter) operations.adapter;
                                                    if (!operationsAdapter.isEnabled()) {
                                                        operationsAdapter.enable();
                                                        operationsAdapter.startDiscovery();
                                                    }
                                                    new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                                                    operationsAdapter.enable();
                                                    operationsAdapter.startDiscovery();
                                                    final Set<BluetoothDevice> pairedDevices = operationsAdapter.getBondedDevices();
                                                    // With no bonded devices pairedList stays null and
                                                    // the state stays 1, so the connect block below is
                                                    // skipped.
                                                    if (pairedDevices.size() > 0) {
                                                        pairedList = new ArrayList<String>();
                                                        // the list holds each device's name followed by its address
                                                        for (final BluetoothDevice pairedDevice : pairedDevices) {
                                                            pairedDevice.getAddress().substring(0, 12);
                                                            pairedDevice.getName();
                                                            pairedList.add(pairedDevice.getName());
                                                            pairedList.add(pairedDevice.getAddress());
                                                        }
                                                        // Stage 2 marks that the name and address list is
                                                        // ready for connecting.
                                                        printer.state = 2;
                                                    } else {
                                                        Log.d("PRTLIB", "GetBondedDevices --> no pairedDevices");
                                                    }
                                                }
                                                bondedDeviceList = pairedList;
                                            }

                                            if (bondedDeviceList != null) {
                                                int spp_device_num = -1;
                                                // The first entry that matches wins. For the list
                                                // [other, addr1, matching name, addr2],
                                                // spp_device_num becomes 2 and index 3 supplies the
                                                // address.
                                                for (int j = 0; j < bondedDeviceList.size(); j++) {
                                                    if ("MPT58".equalsIgnoreCase(bondedDeviceList.get(j)) || "MPT-58".equalsIgnoreCase(bondedDeviceList.get(j)) || "InnerPrinter".equalsIgnoreCase(bondedDeviceList.get(j))) {
                                                        spp_device_num = j;
                                                        break;
                                                    }
                                                }

                                                Log.d("PRTLIB", "ConnectDevice...");
                                                // The labelled block lets each failing step jump to
                                                // the status check below, with the state left at 2.
                                                connect:
                                                if (printer.state == 2) {
                                                    String macaddr = bondedDeviceList.get(spp_device_num + 1);
                                                    Log.d("PRTLIB", "ConnectDevice --> ConnectDevice " + macaddr);
                                                    final BluetoothOperations operations = printer.operations;
                                                    Log.d("PRTLIB", "BTO_ConnectDevice...");
                                                    try {
                                                        operations.device = ((BluetoothAdapter) operations.adapter).getRemoteDevice(macaddr);
                                                        // createRfcommSocket is looked up by reflection and
                                                        // called with channel 1, which opens the socket on a
                                                        // fixed RFCOMM channel rather than by service UUID.
                                                        operations.socket = (BluetoothSocket) ((BluetoothDevice) operations.device).getClass()
                                                                .getMethod("createRfcommSocket", int.class)
                                                                .invoke((BluetoothDevice) operations.device, 1);
                                                    } catch (SecurityException | NoSuchMethodException | IllegalArgumentException
                                                            | IllegalAccessException | InvocationTargetException e) {
                                                        Log.d("PRTLIB", "BTO_ConnectDevice --> create " + e.getMessage());
                                                        break connect;
                                                    }
                                                    ((BluetoothAdapter) operations.adapter).cancelDiscovery();
                                                    // connect() blocks until the link is up, or fails
                                                    // with an IOException.
                                                    try {
                                                        ((BluetoothSocket) operations.socket).connect();
                                                    } catch (final IOException e) {
                                                        Log.d("PRTLIB", "BTO_ConnectDevice --> connect " + e.getMessage());
                                                        break connect;
                                                    }
                                                    Log.d("PRTLIB", "ConnectDevice --> ConnectDevice succeed");
                                                    Log.d("PRTLIB", "BTO_GetIOInterface...");
                                                    try {
                                                        ((BluetoothSocket) operations.socket).getInputStream();
                                                        // Only the output stream is kept, and sendString
                                                        // writes through it.
                                                        operations.outputStream = ((BluetoothSocket) operations.socket).getOutputStream();
                                                    } catch (final IOException e) {
                                                        Log.d("PRTLIB", "BTO_GetIOInterface " + e.getMessage());
                                                        break connect;
                                                    }
                                                    Log.d("PRTLIB", "ConnectDevice --> GetIOInterface succeed");
                                                    // Stage 3 is what sendString checks before it
                                                    // writes.
                                                    printer.state = 3;
                                                }
                                            }

                                            // Success is judged only by getStatus() returning 0,
                                            // not by whether stage 3 was reached above.
                                            if (printer.getStatus() == 0) found = true;
                                            else found = false;

                                            connected = found;
                                            // On failure the connection is torn down and the stage
                                            // is reset to 0, so the next call sets everything up
                                            // again.
                                            if (!connected) {
                                                printer.disconnect();
                                                printer.release();
                                                printer.state = 0;
                                            }
                                        }
                                        break paired;
                                    }
                                }
                    // Once the adapter is on, the method returns after a single pass, and returns
                    // false when no bonded device matched.
                    return connected;
                }
                try {
                    Thread.sleep(1000);
                    sleepCount++;
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
            } while (sleepCount <= 10);
            // the adapter did not turn on in time
        }
        // Reached when there is no adapter, or when it did not reach STATE_ON within the polling
        // window.
        return false;
    }

    /**
     * Sends the command built for code 0, which the log calls a reset, and then the text, flushing
     * after each one; both writes happen only at stage 3.
     */
    public final void sendString(String s) {
        // Any exception is swallowed, whether from encoding, from writing or from a printer not
        // yet set up, so callers get no signal that printing failed.
        try {
            final PrinterState printer = this.printer;
            byte[] data;
            byte[] byte_arr;

            Log.d("PRTLIB", "Reset...");
            if (3 == printer.state) {
                data = new byte[1];
                // build fills data[0], which is passed to write as its first argument together
                // with the returned command bytes.
                byte_arr = printer.commandBuilder.build(0, data, 0);
                printer.operations.write(data[0], byte_arr);
            }

            this.printer.flush();

            Log.d("PRTLIB", "SendString...");
            if (3 == printer.state) {
                // The text is encoded as GB2312, and the byte count goes to write as its first
                // argument.
                byte_arr = s.getBytes("gb2312");
                printer.operations.write(byte_arr.length, byte_arr);
            }
            this.printer.flush();
        } catch (Exception e) {
            // printing errors are ignored
        }
    }

}
