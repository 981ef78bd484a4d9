// Smallest type named by the library-internal ProtoMessage (no caller in the app): reads protocol-buffers
// fields from bytes. readTag gives 0 at the end; truncated input throws IllegalStateException.
package unnamed;

import java.nio.charset.StandardCharsets;

public class MessageReader {
    private final byte[] data;
    private int pos;

    public MessageReader(byte[] data) {
        this.data = data;
    }

    public int readTag() {
        return pos >= data.length ? 0 : (int) readVarint();
    }

    public int readInt32() {
        return (int) readVarint();
    }

    public long readInt64() {
        return readVarint();
    }

    public String readString() {
        int length = (int) readVarint();
        need(length);
        String s = new String(data, pos, length, StandardCharsets.UTF_8);
        pos += length;
        return s;
    }

    // Skips the value of a field; false for wire types it cannot skip (groups).
    public boolean skipField(int tag) {
        switch (tag & 7) {
            case 0:
                readVarint();
                return true;
            case 1:
                need(8);
                pos += 8;
                return true;
            case 2:
                int length = (int) readVarint();
                need(length);
                pos += length;
                return true;
            case 5:
                need(4);
                pos += 4;
                return true;
            default:
                return false;
        }
    }

    private long readVarint() {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            need(1);
            byte b = data[pos++];
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("malformed varint");
    }

    private void need(int n) {
        if (n < 0 || pos + n > data.length) {
            throw new IllegalStateException("truncated message");
        }
    }
}
