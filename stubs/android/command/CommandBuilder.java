/*
 * Stand-in for the receipt-printer SDK (not the real library): builds the ESC/POS command bytes
 * sent before the receipt text.
 */
package command;

public class CommandBuilder {
    /**
     * Kept as given; the commands built here do not depend on them.
     */
    public final int printerType;
    public final boolean option;

    public CommandBuilder(int printerType, boolean option) {
        this.printerType = printerType;
        this.option = option;
    }

    /**
     * Command 0 is the printer reset (ESC @). Any other command sends its data bytes unchanged.
     */
    public byte[] build(int command, byte[] data, int offset) {
        if (command == 0) {
            return new byte[] { 0x1B, 0x40 };
        }
        byte[] bytes = new byte[data.length - offset];
        System.arraycopy(data, offset, bytes, 0, bytes.length);
        return bytes;
    }
}
