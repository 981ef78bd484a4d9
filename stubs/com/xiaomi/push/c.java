// Smallest type named by the library-internal ProtoMessage (no caller in the app), which writes itself
// through this class of a push SDK that Maven does not serve: a protocol-buffers field writer (tags and
// varints) over an OutputStream, with the matching size functions. Its member names are those ProtoMessage
// calls.
package com.xiaomi.push;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class c {
    private static final int WIRE_VARINT = 0;
    private static final int WIRE_LENGTH = 2;

    private final OutputStream out;

    public c(OutputStream out) {
        this.out = out;
    }

    // int32 field
    public void a_6(int field, int value) throws IOException {
        writeVarint((field << 3) | WIRE_VARINT);
        writeVarint(value);
    }

    // int64 field
    public void b_6(int field, long value) throws IOException {
        writeVarint((field << 3) | WIRE_VARINT);
        writeVarint(value);
    }

    // string field
    public void a_9(int field, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarint((field << 3) | WIRE_LENGTH);
        writeVarint(bytes.length);
        out.write(bytes);
    }

    private void writeVarint(long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    // Negative int32 values are sign-extended to ten bytes, as protocol buffers do.
    private static int varintSize(long value) {
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            size++;
            value >>>= 7;
        }
        return size;
    }

    public static int a(int field, int value) {
        return varintSize(field << 3) + varintSize(value);
    }

    public static int b(int field, long value) {
        return varintSize(field << 3) + varintSize(value);
    }

    public static int a(int field, String value) {
        int length = value.getBytes(StandardCharsets.UTF_8).length;
        return varintSize(field << 3) + varintSize(length) + length;
    }
}
