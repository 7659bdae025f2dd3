/*
 * Stand-in for the receipt-printer SDK (not the real library): the printer connection's state.
 * It finds no printer itself; app.worker.BluetoothPrinter opens the Bluetooth socket and moves
 * state from 0 (nothing) to 3 (socket open), and this class reports, flushes and closes that
 * connection.
 */
package util;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

import bluetooth.BluetoothOperations;
import command.CommandBuilder;

public class PrinterState {
    /**
     * 0 nothing set up, 1 Bluetooth on, 2 bonded devices read, 3 socket open.
     */
    public int state = 0;
    public BluetoothOperations operations;
    public CommandBuilder commandBuilder;

    /**
     * 0 when the socket is open and still connected; -1 otherwise.
     */
    public int getStatus() {
        if (state == 3 && operations != null && operations.socket != null
                && ((BluetoothSocket) operations.socket).isConnected()) {
            return 0;
        }
        return -1;
    }

    /**
     * Pushes what has been written out to the printer.
     */
    public void flush() throws IOException {
        if (operations != null && operations.outputStream != null) {
            operations.outputStream.flush();
        }
    }

    /**
     * Ends the print session: whatever was written is flushed first.
     */
    public void stop() {
        try {
            flush();
        } catch (IOException e) {
            // the connection is already gone
        }
    }

    /**
     * Closes the Bluetooth socket; the next connect starts from state 0.
     */
    public void close() {
        disconnect();
        state = 0;
    }

    /**
     * Closes the Bluetooth socket, leaving state as it is.
     */
    public void disconnect() {
        if (operations != null && operations.socket != null) {
            try {
                ((BluetoothSocket) operations.socket).close();
            } catch (IOException e) {
                // already closed
            }
            operations.outputStream = null;
        }
    }

    /**
     * Drops the Bluetooth objects and the command builder.
     */
    public void release() {
        operations = null;
        commandBuilder = null;
    }
}
