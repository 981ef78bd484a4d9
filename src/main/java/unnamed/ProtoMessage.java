/*
 * A protocol-buffer style message with eleven optional fields, each paired with a has flag that
 * its setter turns on. writeTo and computeSerializedSize visit the fields in field-number order
 * and include only those whose flag is set, so a default that was never set is not serialized.
 * mergeFrom reads tags until a zero tag and routes each known tag to the matching setter. Fields
 * absent from the input keep their current values. getCachedSize reuses the last computed size.
 */
package unnamed;

import java.io.IOException;

public final class ProtoMessage extends BaseMessage {
    /**
     * Holds -1 until computeSerializedSize runs; after that getCachedSize returns the stored total
     * without recomputing.
     */
    public int cachedSize;
    public int count;
    public String content;
    public int level;
    public int priority;
    public String tag;
    public int type;
    public String name;
    public String extra;
    public String url;
    public String value;
    public long timestamp;
    /**
     * Presence flags: each is set only by its setter (hasExtra is also cleared by clearExtra), and
     * each decides whether its field is written and counted.
     */
    public boolean hasType;
    public boolean hasTimestamp;
    public boolean hasName;
    public boolean hasTag;
    public boolean hasContent;
    public boolean hasExtra;
    public boolean hasUrl;
    public boolean hasPriority;
    public boolean hasLevel;
    public boolean hasCount;
    public boolean hasValue;

    /**
     * Numbers start at zero and strings empty, except priority at 1; none of these marks its field
     * present, so a fresh message writes no fields.
     */
    public ProtoMessage() {
        this.type = 0;
        this.timestamp = 0;
        this.name = "";
        this.tag = "";
        this.content = "";
        this.extra = "";
        this.url = "";
        this.priority = 1;
        this.level = 0;
        this.count = 0;
        this.value = "";
        this.cachedSize = -1;
    }

    public final int getType() {
        return this.type;
    }

    public final boolean hasTypeField() {
        return this.hasType;
    }

    public final ProtoMessage setType(int value) {
        this.hasType = true;
        this.type = value;
        return this;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final boolean hasTimestampField() {
        return this.hasTimestamp;
    }

    public final ProtoMessage setTimestamp(long value) {
        this.hasTimestamp = true;
        this.timestamp = value;
        return this;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean hasNameField() {
        return this.hasName;
    }

    public final ProtoMessage setName(String value) {
        this.hasName = true;
        this.name = value;
        return this;
    }

    public final String getTag() {
        return this.tag;
    }

    public final boolean hasTagField() {
        return this.hasTag;
    }

    public final ProtoMessage setTag(String value) {
        this.hasTag = true;
        this.tag = value;
        return this;
    }

    public final String getContent() {
        return this.content;
    }

    public final boolean hasContentField() {
        return this.hasContent;
    }

    public final ProtoMessage setContent(String str) {
        this.hasContent = true;
        this.content = str;
        return this;
    }

    public final String getExtra() {
        return this.extra;
    }

    /**
     * Resets both the flag and the value, so extra is dropped from output until it is set again.
     */
    public final ProtoMessage clearExtra() {
        this.hasExtra = false;
        this.extra = "";
        return this;
    }

    public final boolean hasExtraField() {
        return this.hasExtra;
    }

    public final ProtoMessage setExtra(String extra) {
        this.hasExtra = true;
        this.extra = extra;
        return this;
    }

    public final String getUrl() {
        return this.url;
    }

    public final boolean hasUrlField() {
        return this.hasUrl;
    }

    public final ProtoMessage setUrl(String url) {
        this.hasUrl = true;
        this.url = url;
        return this;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final boolean hasPriorityField() {
        return this.hasPriority;
    }

    public final ProtoMessage setPriority(int priority) {
        this.hasPriority = true;
        this.priority = priority;
        return this;
    }

    public final int getLevel() {
        return this.level;
    }

    public final boolean hasLevelField() {
        return this.hasLevel;
    }

    public final ProtoMessage setLevel(int level) {
        this.hasLevel = true;
        this.level = level;
        return this;
    }

    public final int getCount() {
        return this.count;
    }

    public final boolean hasCountField() {
        return this.hasCount;
    }

    public final ProtoMessage setCount(int count) {
        this.hasCount = true;
        this.count = count;
        return this;
    }

    public final String getValueField() {
        return this.value;
    }

    public final boolean hasValueField() {
        return this.hasValue;
    }

    public final ProtoMessage setValue(String value) {
        this.hasValue = true;
        this.value = value;
        return this;
    }

    /**
     * Writes field numbers 1 to 11 in ascending order, int fields through a_6, timestamp through
     * b_6, and strings through a_9, matching the per-field sizes summed in computeSerializedSize.
     */
    @Override
    public final void writeTo(com.xiaomi.push.c safeCodedOutputStream) throws IOException {
        if (hasTypeField()) {
            safeCodedOutputStream.a_6(1, getType());
        }
        if (hasTimestampField()) {
            safeCodedOutputStream.b_6(2, getTimestamp());
        }
        if (hasNameField()) {
            safeCodedOutputStream.a_9(3, getName());
        }
        if (hasTagField()) {
            safeCodedOutputStream.a_9(4, getTag());
        }
        if (hasContentField()) {
            safeCodedOutputStream.a_9(5, getContent());
        }
        if (hasExtraField()) {
            safeCodedOutputStream.a_9(6, getExtra());
        }
        if (hasUrlField()) {
            safeCodedOutputStream.a_9(7, getUrl());
        }
        if (hasPriorityField()) {
            safeCodedOutputStream.a_6(8, getPriority());
        }
        if (hasLevelField()) {
            safeCodedOutputStream.a_6(9, getLevel());
        }
        if (hasCountField()) {
            safeCodedOutputStream.a_6(10, getCount());
        }
        if (hasValueField()) {
            safeCodedOutputStream.a_9(11, getValueField());
        }
    }

    @Override
    public final int getCachedSize() {
        if (this.cachedSize < 0) {
            computeSerializedSize();
        }
        return this.cachedSize;
    }

    @Override
    public final int computeSerializedSize() {
        // Each present field adds its encoded size to the running total, and the sum is also
        // stored in cachedSize.
        int i = 0;
        if (hasTypeField()) {
            i = 0 + com.xiaomi.push.c.a(1, getType());
        }
        if (hasTimestampField()) {
            i += com.xiaomi.push.c.b(2, getTimestamp());
        }
        if (hasNameField()) {
            i += com.xiaomi.push.c.a(3, getName());
        }
        if (hasTagField()) {
            i += com.xiaomi.push.c.a(4, getTag());
        }
        if (hasContentField()) {
            i += com.xiaomi.push.c.a(5, getContent());
        }
        if (hasExtraField()) {
            i += com.xiaomi.push.c.a(6, getExtra());
        }
        if (hasUrlField()) {
            i += com.xiaomi.push.c.a(7, getUrl());
        }
        if (hasPriorityField()) {
            i += com.xiaomi.push.c.a(8, getPriority());
        }
        if (hasLevelField()) {
            i += com.xiaomi.push.c.a(9, getLevel());
        }
        if (hasCountField()) {
            i += com.xiaomi.push.c.a(10, getCount());
        }
        if (hasValueField()) {
            i += com.xiaomi.push.c.a(11, getValueField());
        }
        this.cachedSize = i;
        return i;
    }

    @Override
    public final ProtoMessage mergeFrom(MessageReader messageReader) {
        while (true) {
            // Each tag is the field number times 8 plus the wire type. For example, 8 is field 1
            // with type 0 (varint), 26 is field 3 with type 2 (length-delimited), and 90 is field
            // 11 with type 2.
            int tag = messageReader.readTag();
            switch (tag) {
                // A zero tag means end of input and ends the merge.
                case 0:
                    return this;
                case 8:
                    setType(messageReader.readInt32());
                    break;
                case 16:
                    setTimestamp(messageReader.readInt64());
                    break;
                case 26:
                    setName(messageReader.readString());
                    break;
                case 34:
                    setTag(messageReader.readString());
                    break;
                case 42:
                    setContent(messageReader.readString());
                    break;
                case 50:
                    setExtra(messageReader.readString());
                    break;
                case 58:
                    setUrl(messageReader.readString());
                    break;
                case 64:
                    setPriority(messageReader.readInt32());
                    break;
                case 72:
                    setLevel(messageReader.readInt32());
                    break;
                case 80:
                    setCount(messageReader.readInt32());
                    break;
                case 90:
                    setValue(messageReader.readString());
                    break;
                default:
                    // Unknown tags go to parseUnknownField; when it returns false the merge stops
                    // and returns the message as read so far.
                    if (!parseUnknownField(messageReader, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
