// Smallest type named by the library-internal ProtoMessage (no caller in the app): a protocol-buffers
// message that sizes, writes and reads itself.
package unnamed;

import java.io.IOException;

public abstract class BaseMessage {
    public abstract int computeSerializedSize();

    public abstract int getCachedSize();

    public abstract BaseMessage mergeFrom(MessageReader reader);

    public abstract void writeTo(com.xiaomi.push.c output) throws IOException;

    // Unknown fields are skipped; false stops parsing.
    protected boolean parseUnknownField(MessageReader reader, int tag) {
        return reader.skipField(tag);
    }
}
