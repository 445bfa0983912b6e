/*
 * Defines protocol-buffer message classes for a logging request: a LogRequest holds LogEvent
 * entries, and each LogEvent carries nullable scalar app and device fields plus repeated Span,
 * Metric and Sample sub-messages. A Span holds KeyValue items, and a Sample holds two PackedLongs.
 * Every class follows the same cycle. Its constructor calls clear() to reset fields to null or a
 * shared empty array, mergeFrom reads tags from a CodedInput into fields, computeSerializedSize
 * predicts the byte count, and writeTo emits the same present fields in ascending field-number
 * order before calling the base class. equals and hashCode go field by field and treat a null
 * unknown-field set and an empty one alike.
 */
package com.google.android.gms.proto;

/**
 * Serves only as a namespace for the nested message classes and declares no methods of its own.
 */
public interface AnalyticsProtos {

    /**
     * Holds two repeated 64-bit integer lists: values on field 1 and offsets on field 2. mergeFrom
     * accepts each list either as one tagged entry per element or as a packed length-delimited
     * block. writeTo only produces the one-entry-per-element form, and computeSerializedSize
     * counts bytes for that same form.
     */
    public static final class PackedLongs extends BaseMessage<PackedLongs> {
        /**
         * Field 1 elements in arrival order. clear() sets this to a shared empty array rather than
         * null, and mergeFrom appends to it instead of replacing it.
         */
        public long[] values;
        /**
         * Field 2 elements in arrival order, kept the same way as values: empty after clear() and
         * appended to by mergeFrom.
         */
        public long[] offsets;

        /**
         * Delegates to clear(), so a new instance has empty arrays, no unknown fields and a cached
         * size of -1.
         */
        public PackedLongs() {
            clear();
        }

        @Override
        protected int computeSerializedSize() {
            // Starts from the base class's own count because writeTo also finishes with the base
            // class's output, and the two totals must agree.
            int nSize = super.computeSerializedSize();
            // A null or empty array adds nothing, which mirrors the matching check in writeTo so
            // that no bytes are predicted for a field that is not written.
            if ((this.values != null) && (this.values.length > 0)) {
                int nDataSize = 0;
                for (int j = 0; j < this.values.length; j++) {
                    // Adds each element's varint body without its tag. Under the standard varint
                    // encoding, 1 takes one byte, 300 takes two, and any negative long takes ten.
                    nDataSize += CodedOutput.computeInt64SizeNoTag(this.values[j]);
                }
                // Adds one tag byte per element, because a field number of 1 or 2 with any wire
                // type gives a tag below 128, which fits in a single varint byte. For values {1,
                // 300} this gives 3 data bytes plus 2 tag bytes, so 5 bytes in total.
                nSize += nDataSize + (this.values.length * 1);
            }
            if ((this.offsets != null) && (this.offsets.length > 0)) {
                int nDataSize = 0;
                for (int j = 0; j < this.offsets.length; j++) {
                    nDataSize += CodedOutput.computeInt64SizeNoTag(this.offsets[j]);
                }
                // Applies the same per-element rule to offsets. For example, three single-byte
                // offsets add 3 data bytes and 3 tag bytes, so 6 bytes.
                nSize += nDataSize + this.offsets.length * 1;
            }
            return nSize;
        }

        @Override
        public PackedLongs mergeFrom(CodedInput n) {
            do {
                // A tag is (field << 3) | wireType. So 8 is field 1 as a varint, 10 is field 1
                // length-delimited (packed), 16 is field 2 as a varint, and 18 is field 2
                // length-delimited.
                int t = n.readTag();
                switch (t) {
                    case 8:
                        // k counts the run of consecutive field 1 entries that starts with the
                        // entry whose tag was just read. The loop below reads exactly k values and
                        // consumes k − 1 further tags to do so.
                        int k = RepeatedFields.repeatedFieldArrayLength(n, 8);
                        int m = (this.values == null) ? 0 : this.values.length;
                        // Grows the array by copying. With 2 existing values and k = 3, z has
                        // length 5: indexes 0 and 1 keep the old values and indexes 2 to 4 receive
                        // the new ones.
                        long[] z = new long[m + k];
                        if (m != 0) {
                            System.arraycopy(this.values, 0, z, 0, m);
                        }
                        // Every value except the last is followed by readTag, which consumes the
                        // next field 1 tag of the run. The last value is read after the loop
                        // without consuming a tag, so the outer loop's readTag sees the tag that
                        // follows the run. In the example, m is 2 and 3 inside the loop, and index
                        // 4 is filled below.
                        for (; m < z.length - 1; m++) {
                            z[m] = n.readRawVarint64();
                            n.readTag();
                        }
                        z[m] = n.readRawVarint64();
                        this.values = z;
                        break;
                    case 10:
                        // packed encoding: count the entries first, then read them
                        int origLimit = n.pushLimit(n.readRawVarint32());
                        int cnt = 0;
                        int save = n.getPosition();
                        // The first pass only counts varints. A 3-byte block holding 1 and 300
                        // gives cnt = 2, because 300 takes two bytes.
                        while (n.getBytesUntilLimit() > 0) {
                            n.readRawVarint64();
                            cnt++;
                        }
                        // Goes back to the start of the block so the second pass can re-read the
                        // same varints into an array of the right size.
                        n.rewind(save);
                        // Reuses the m declared in the unpacked branch, since all cases share the
                        // switch block's scope. It is assigned before use here, so its earlier
                        // value does not matter.
                        m = (this.values == null) ? 0 : this.values.length;
                        long[] newValues = new long[m + cnt];
                        if (m != 0) {
                            System.arraycopy(this.values, 0, newValues, 0, m);
                        }
                        // Unlike the unpacked branch, a packed block has no tags between elements,
                        // so each slot is filled by a plain varint read.
                        for (; m < newValues.length; m++) {
                            newValues[m] = n.readRawVarint64();
                        }
                        this.values = newValues;
                        // The enclosing limit is restored only after the block is fully read.
                        // Restoring it earlier would let the element reads run past the end of the
                        // block.
                        n.popLimit(origLimit);
                        break;
                    // Tag 0 marks the end of this message's input, so the message is returned as
                    // it stands.
                    case 0:
                        return this;
                    case 18:
                        // packed encoding: count the entries first, then read them
                        int origLimit2 = n.pushLimit(n.readRawVarint32());
                        int cnt2 = 0;
                        int save2 = n.getPosition();
                        while (n.getBytesUntilLimit() > 0) {
                            n.readRawVarint64();
                            cnt2++;
                        }
                        n.rewind(save2);
                        // Appends after any offsets already held, so a packed block and earlier
                        // unpacked entries for field 2 end up in one array in arrival order.
                        m = (this.offsets == null) ? 0 : this.offsets.length;
                        long[] newOffsets = new long[m + cnt2];
                        if (m != 0) {
                            System.arraycopy(this.offsets, 0, newOffsets, 0, m);
                        }
                        for (; m < newOffsets.length; m++) {
                            newOffsets[m] = n.readRawVarint64();
                        }
                        this.offsets = newOffsets;
                        n.popLimit(origLimit2);
                        break;
                    case 16:
                        // Decodes an unpacked field 2 run with the same count, copy and fill steps
                        // as the field 1 run.
                        int k2 = RepeatedFields.repeatedFieldArrayLength(n, 16);
                        int m2 = (this.offsets == null) ? 0 : this.offsets.length;
                        long[] z2 = new long[m2 + k2];
                        if (m2 != 0) {
                            System.arraycopy(this.offsets, 0, z2, 0, m2);
                        }
                        // The discarded tag between elements is the next field 2 entry of the
                        // counted run. The last element is read below so the following tag is left
                        // for the outer loop.
                        for (; m2 < z2.length - 1; m2++) {
                            z2[m2] = n.readRawVarint64();
                            n.readTag();
                        }
                        z2[m2] = n.readRawVarint64();
                        this.offsets = z2;
                        break;
                    default:
                        // Tags that no case handles go to the base class. When it returns false,
                        // parsing stops and the partly filled message is returned.
                        if (!super.parseUnknownField(n, t)) {
                            return this;
                        }
                        break;
                }
            } while (true);
        }

        @Override
        public void writeTo(CodedOutput n) throws CodedOutput.WriteException {
            if ((this.values != null) && (this.values.length > 0)) {
                for (int j = 0; j < this.values.length; j++) {
                    n.write(1, this.values[j]);
                }
            }
            if ((this.offsets != null) && (this.offsets.length > 0)) {
                for (int j = 0; j < this.offsets.length; j++) {
                    n.write(2, this.offsets[j]);
                }
            }
            super.writeTo(n);
        }

        /**
         * Points both arrays at the shared empty long array, drops unknown fields and sets
         * cachedSize to -1 so that no earlier size is kept. Returns this so calls can be chained.
         */
        public PackedLongs clear() {
            this.values = RepeatedFields.EMPTY_LONG_ARRAY;
            this.offsets = RepeatedFields.EMPTY_LONG_ARRAY;
            this.unknownFields = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public boolean equals(Object n2) {
            if (n2 == this) {
                return true;
            }
            if (!(n2 instanceof PackedLongs)) {
                return false;
            }
            PackedLongs m2 = (PackedLongs) n2;
            // The unknown-field clause takes the empty branch when this side is null or empty, and
            // then requires the other side to be null or empty as well.
            return Util.equals(this.values, m2.values) &&
                    Util.equals(this.offsets, m2.offsets) &&
                    ((this.unknownFields == null) || this.unknownFields.isEmpty() ?
                            ((m2.unknownFields == null) || m2.unknownFields.isEmpty()) :
                            this.unknownFields.equals(m2.unknownFields));
        }

        @Override
        public int hashCode() {
            // Seeds the hash with 17, mixes in the class name, multiplies by 31 after each array
            // hash, and finally adds the unknown-field hash.
            int q = 17;
            int k = getClass().getName().hashCode();
            // Computes q = 31 * (31 * 17 + nameHash), so the class name is mixed in before any
            // field.
            q = 31 * (31 * q + k);
            k = Util.hashCode(this.values);
            q = 31 * (q + k);
            k = Util.hashCode(this.offsets);
            q = 31 * (q + k);
            // Unknown fields contribute 0 when null or empty, which keeps hashCode consistent with
            // equals treating those two cases alike.
            if ((this.unknownFields != null) && (!this.unknownFields.isEmpty())) {
                k = this.unknownFields.hashCode();
            } else {
                k = 0;
            }
            q += k;
            return q;
        }
    }

    /**
     * Holds an int32 code on field 1, two PackedLongs sub-messages on fields 2 and 3, and a bool
     * flag on field 4. Every field is nullable, and a null field is neither counted nor written.
     */
    public static final class Sample extends BaseMessage<Sample> {
        /**
         * A zero-length array created lazily and shared by every caller. It is volatile so that a
         * thread seeing it non-null also sees a fully built array.
         */
        private static volatile Sample[] emptyCache;
        public Integer code;
        public PackedLongs first;
        public PackedLongs second;
        public Boolean flag;

        public Sample() {
            clear();
        }

        /**
         * Uses double-checked locking on Util.LOCK. The outer check skips the lock once the array
         * exists, and the inner check stops two threads that both passed the outer check from each
         * creating an array.
         */
        public static Sample[] emptyArray() {
            if (emptyCache == null) {
                synchronized (Util.LOCK) {
                    if (emptyCache == null) {
                        emptyCache = new Sample[0];
                    }
                }
            }
            return emptyCache;
        }

        @Override
        protected int computeSerializedSize() {
            // Starts from the base class count, since writeTo ends with the base class output.
            int nSize = super.computeSerializedSize();
            if (this.code != null) {
                nSize += CodedOutput.computeInt32Size(1, this.code);
            }
            if (this.first != null) {
                // computeMessageSize covers the tag, the length prefix and the sub-message's own
                // size, so a PackedLongs with values {1, 300} contributes its 5 bytes plus those
                // two headers.
                nSize += CodedOutput.computeMessageSize(2, this.first);
            }
            if (this.second != null) {
                nSize += CodedOutput.computeMessageSize(3, this.second);
            }
            if (this.flag != null) {
                nSize += CodedOutput.computeBoolSize(4, this.flag);
            }
            return nSize;
        }

        @Override
        public Sample mergeFrom(CodedInput n) {
            do {
                int t = n.readTag();
                switch (t) {
                    case 8:
                        // Tag 8 is field 1 as a varint. A repeated occurrence overwrites the
                        // earlier value, so only the last code read is kept.
                        this.code = n.readInt32();
                        break;
                    case 18:
                        // An existing sub-message is reused rather than replaced, so readMessage
                        // merges a second field 2 entry into it. If first already holds values {1}
                        // and the next entry carries {2}, first ends up with {1, 2}.
                        if (this.first == null) {
                            this.first = new PackedLongs();
                        }
                        n.readMessage(this.first);
                        break;
                    case 26:
                        // Tag 26 is field 3 length-delimited, and it merges into second the same
                        // way.
                        if (this.second == null) {
                            this.second = new PackedLongs();
                        }
                        n.readMessage(this.second);
                        break;
                    case 32:
                        // Tag 32 is field 4 as a varint. The last bool read wins.
                        this.flag = n.readBool();
                        break;
                    case 0:
                        return this;
                    default:
                        // Unknown tags are passed to the base class. A refusal ends parsing with
                        // the fields read so far.
                        if (!super.parseUnknownField(n, t)) {
                            return this;
                        }
                        break;
                }
            } while (true);
        }

        @Override
        public void writeTo(CodedOutput n) throws CodedOutput.WriteException {
            if (this.code != null) {
                n.write(1, this.code);
            }
            if (this.first != null) {
                n.write(2, this.first);
            }
            if (this.second != null) {
                n.write(3, this.second);
            }
            if (this.flag != null) {
                n.write(4, this.flag);
            }
            super.writeTo(n);
        }

        /**
         * Nulls every field instead of allocating empty sub-messages, so first and second stay
         * null until mergeFrom meets field 2 or 3.
         */
        public Sample clear() {
            this.code = null;
            this.first = null;
            this.second = null;
            this.flag = null;
            this.unknownFields = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public boolean equals(Object n2) {
            if (n2 == this) {
                return true;
            }
            if (!(n2 instanceof Sample)) {
                return false;
            }
            Sample j = (Sample) n2;
            return ((this.code == null) ? j.code == null : this.code.equals(j.code)) &&
                    ((this.first == null) ? j.first == null : this.first.equals(j.first)) &&
                    ((this.second == null) ? j.second == null : this.second.equals(j.second)) &&
                    ((this.flag == null) ? j.flag == null : this.flag.equals(j.flag)) &&
                    ((this.unknownFields == null) || this.unknownFields.isEmpty() ?
                            ((j.unknownFields == null) || j.unknownFields.isEmpty()) :
                            this.unknownFields.equals(j.unknownFields));
        }

        @Override
        public int hashCode() {
            // Builds the hash the same way as PackedLongs: seed 17, the class name, then a
            // multiply by 31 after each field.
            int n2 = 17;
            int k = getClass().getName().hashCode();
            n2 = 31 * (31 * n2 + k);
            // A null field contributes 0. So a null code and a code whose hashCode is 0 collide,
            // but the result stays consistent with equals.
            k = this.code == null ? 0 : this.code.hashCode();
            n2 = 31 * (n2 + k);
            k = this.first == null ? 0 : this.first.hashCode();
            n2 = 31 * (n2 + k);
            k = this.second == null ? 0 : this.second.hashCode();
            n2 = 31 * (n2 + k);
            k = this.flag == null ? 0 : this.flag.hashCode();
            n2 = 31 * (n2 + k);
            k = this.unknownFields == null || this.unknownFields.isEmpty() ? 0 : this.unknownFields.hashCode();
            return n2 + k;
        }
    }

    /**
     * Holds a string key on field 1 and four typed value fields: a string on 2, an int64 on 3, a
     * float on 4 and a double on 5. Any combination of them may be set at once, and nothing in
     * this class limits it to one.
     */
    public static final class KeyValue extends BaseMessage<KeyValue> {
        /**
         * Shared lazily created empty array, handed out by emptyArray() and used by Span.clear().
         */
        private static volatile KeyValue[] emptyCache;
        public String key;
        public String value;
        public Long longValue;
        public Float floatValue;
        public Double doubleValue;

        public KeyValue() {
            clear();
        }

        /**
         * Uses the same double-checked locking as Sample.emptyArray, on the same shared lock
         * object.
         */
        public static KeyValue[] emptyArray() {
            if (emptyCache == null) {
                synchronized (Util.LOCK) {
                    if (emptyCache == null) {
                        emptyCache = new KeyValue[0];
                    }
                }
            }
            return emptyCache;
        }

        @Override
        protected int computeSerializedSize() {
            // Each present field adds its tag plus its value size, starting from the base class
            // count.
            int k = super.computeSerializedSize();
            if (this.key != null) {
                k += CodedOutput.computeStringSize(1, this.key);
            }
            if (this.value != null) {
                k += CodedOutput.computeStringSize(2, this.value);
            }
            if (this.longValue != null) {
                k += CodedOutput.computeInt64Size(3, this.longValue);
            }
            if (this.floatValue != null) {
                // A float always takes a fixed 4-byte body and a double a fixed 8-byte body, so
                // their size does not depend on the value.
                k += CodedOutput.computeFloatSize(4, this.floatValue);
            }
            if (this.doubleValue != null) {
                k += CodedOutput.computeDoubleSize(5, this.doubleValue);
            }
            return k;
        }

        @Override
        public KeyValue mergeFrom(CodedInput k) {
            do {
                // Tags decode as 10 for field 1 string, 18 for field 2 string and 24 for field 3
                // varint; the fixed-width cases follow.
                int h = k.readTag();
                switch (h) {
                    case 10:
                        this.key = k.readString();
                        break;
                    case 18:
                        this.value = k.readString();
                        break;
                    case 24:
                        this.longValue = k.readInt64();
                        break;
                    // 37 = 4 << 3 | 5, which is field 4 with the 32-bit fixed wire type, holding a
                    // float.
                    case 37:
                        this.floatValue = k.readFloat();
                        break;
                    // 41 = 5 << 3 | 1, which is field 5 with the 64-bit fixed wire type, holding a
                    // double.
                    case 41:
                        this.doubleValue = k.readDouble();
                        break;
                    case 0:
                        return this;
                    default:
                        // A refused unknown tag ends parsing and returns whatever has been decoded
                        // so far.
                        if (!super.parseUnknownField(k, h)) {
                            return this;
                        }
                        break;
                }
            } while (true);
        }

        @Override
        public void writeTo(CodedOutput k) throws CodedOutput.WriteException {
            if (this.key != null) {
                k.write(1, this.key);
            }
            if (this.value != null) {
                k.write(2, this.value);
            }
            if (this.longValue != null) {
                k.writeInt64(3, this.longValue);
            }
            if (this.floatValue != null) {
                k.write(4, this.floatValue);
            }
            if (this.doubleValue != null) {
                k.write(5, this.doubleValue);
            }
            super.writeTo(k);
        }

        /**
         * Nulls every field and unknown set, and sets cachedSize to -1 so no earlier size is kept.
         */
        public KeyValue clear() {
            this.key = null;
            this.value = null;
            this.longValue = null;
            this.floatValue = null;
            this.doubleValue = null;
            this.unknownFields = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public boolean equals(Object k2) {
            if (k2 == this) {
                return true;
            }
            if (!(k2 instanceof KeyValue)) {
                return false;
            }
            KeyValue h = (KeyValue) k2;
            return ((this.key == null) ? h.key == null : this.key.equals(h.key)) &&
                    ((this.value == null) ? h.value == null : this.value.equals(h.value)) &&
                    ((this.longValue == null) ? h.longValue == null : this.longValue.equals(h.longValue)) &&
                    ((this.floatValue == null) ? h.floatValue == null : this.floatValue.equals(h.floatValue)) &&
                    ((this.doubleValue == null) ? h.doubleValue == null : this.doubleValue.equals(h.doubleValue)) &&
                    ((this.unknownFields == null) || this.unknownFields.isEmpty() ?
                            ((h.unknownFields == null) || h.unknownFields.isEmpty()) :
                            this.unknownFields.equals(h.unknownFields));
        }

        @Override
        public int hashCode() {
            // Uses the same 17 and 31 scheme as the other messages. Because Float and Double hash
            // their bit patterns, the hash agrees with equals for NaN and signed zero.
            int k = 17;
            int h = getClass().getName().hashCode();
            k = 31 * (31 * k + h);
            h = this.key == null ? 0 : this.key.hashCode();
            k = 31 * (k + h);
            h = this.value == null ? 0 : this.value.hashCode();
            k = 31 * (k + h);
            h = this.longValue == null ? 0 : this.longValue.hashCode();
            k = 31 * (k + h);
            h = this.floatValue == null ? 0 : this.floatValue.hashCode();
            k = 31 * (k + h);
            h = this.doubleValue == null ? 0 : this.doubleValue.hashCode();
            k = 31 * (k + h);
            h = this.unknownFields == null || this.unknownFields.isEmpty() ? 0 : this.unknownFields.hashCode();
            return k + h;
        }
    }

    /**
     * Holds repeated KeyValue items on field 1, a string name on field 2, int64 startMs and endMs
     * on fields 3 and 4, and an int32 index on field 5.
     */
    public static final class Span extends BaseMessage<Span> {
        private static volatile Span[] emptyCache;
        /**
         * Never null after clear(): it starts as the shared empty KeyValue array and mergeFrom
         * appends to it. Null elements are skipped both when sizing and when writing.
         */
        public KeyValue[] items;
        public String name;
        public Long startMs;
        public Long endMs;
        public Integer index;

        public Span() {
            clear();
        }

        public static Span[] emptyArray() {
            if (emptyCache == null) {
                synchronized (Util.LOCK) {
                    if (emptyCache == null) {
                        emptyCache = new Span[0];
                    }
                }
            }
            return emptyCache;
        }

        @Override
        protected int computeSerializedSize() {
            int k = super.computeSerializedSize();
            // Each non-null item adds a full tagged, length-prefixed entry, so a null slot costs
            // nothing here and is not written either.
            if (this.items != null && this.items.length > 0) {
                for (int h = 0; h < this.items.length; h++) {
                    KeyValue k2 = this.items[h];
                    if (k2 != null) {
                        k += CodedOutput.computeMessageSize(1, k2);
                    }
                }
            }
            if (this.name != null) {
                k += CodedOutput.computeStringSize(2, this.name);
            }
            if (this.startMs != null) {
                k += CodedOutput.computeInt64Size(3, this.startMs);
            }
            if (this.endMs != null) {
                k += CodedOutput.computeInt64Size(4, this.endMs);
            }
            if (this.index != null) {
                k += CodedOutput.computeInt32Size(5, this.index);
            }
            return k;
        }

        @Override
        public Span mergeFrom(CodedInput k) {
            do {
                int h = k.readTag();
                switch (h) {
                    case 10:
                        // Counts the run of consecutive field 1 entries that starts with the
                        // current one, so a run of three items grows the array by three with a
                        // single copy.
                        int k2 = RepeatedFields.repeatedFieldArrayLength(k, 10);
                        int m = this.items == null ? 0 : this.items.length;
                        KeyValue[] x = new KeyValue[m + k2];
                        if (m != 0) {
                            System.arraycopy(this.items, 0, x, 0, m);
                        }
                        // Each item gets a fresh KeyValue that readMessage fills, and then readTag
                        // consumes the next item's tag. The last item is read outside the loop so
                        // the tag after the run is left for the outer loop.
                        for (; m < x.length - 1; m++) {
                            x[m] = new KeyValue();
                            k.readMessage(x[m]);
                            k.readTag();
                        }
                        x[m] = new KeyValue();
                        k.readMessage(x[m]);
                        this.items = x;
                        break;
                    case 18:
                        // Tag 18 is field 2 length-delimited; 24, 32 and 40 below are fields 3, 4
                        // and 5 as varints.
                        this.name = k.readString();
                        break;
                    case 24:
                        this.startMs = k.readInt64();
                        break;
                    case 32:
                        this.endMs = k.readInt64();
                        break;
                    case 40:
                        this.index = k.readInt32();
                        break;
                    case 0:
                        return this;
                    default:
                        if (!super.parseUnknownField(k, h)) {
                            return this;
                        }
                        break;
                }
            } while (true);
        }

        @Override
        public void writeTo(CodedOutput k) throws CodedOutput.WriteException {
            // Writes each non-null item as its own field 1 entry, keeping array order, and then
            // writes the scalar fields 2 to 5.
            if ((this.items != null) && (this.items.length > 0)) {
                for (int h = 0; h < this.items.length; h++) {
                    KeyValue j = this.items[h];
                    if (j != null) {
                        k.write(1, j);
                    }
                }
            }
            if (this.name != null) {
                k.write(2, this.name);
            }
            if (this.startMs != null) {
                k.writeInt64(3, this.startMs);
            }
            if (this.endMs != null) {
                k.writeInt64(4, this.endMs);
            }
            if (this.index != null) {
                k.write(5, this.index);
            }
            super.writeTo(k);
        }

        public Span clear() {
            // Uses the shared empty KeyValue array, so a cleared Span allocates nothing for items.
            this.items = KeyValue.emptyArray();
            this.name = null;
            this.startMs = null;
            this.endMs = null;
            this.index = null;
            this.unknownFields = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public boolean equals(Object k2) {
            if (k2 == this) {
                return true;
            }
            if (!(k2 instanceof Span)) {
                return false;
            }
            Span k = (Span) k2;
            // items compares through Util.equals, which is the same helper that PackedLongs uses
            // for its arrays. The scalars use null-aware equals.
            return Util.equals(this.items, k.items) &&
                    ((this.name == null) ? k.name == null : this.name.equals(k.name)) &&
                    ((this.startMs == null) ? k.startMs == null : this.startMs.equals(k.startMs)) &&
                    ((this.endMs == null) ? k.endMs == null : this.endMs.equals(k.endMs)) &&
                    ((this.index == null) ? k.index == null : this.index.equals(k.index)) &&
                    ((this.unknownFields == null) || this.unknownFields.isEmpty() ?
                            ((k.unknownFields == null) || k.unknownFields.isEmpty()) :
                            this.unknownFields.equals(k.unknownFields));
        }

        @Override
        public int hashCode() {
            int k = 17;
            int h = getClass().getName().hashCode();
            k = 31 * (31 * k + h);
            // items contributes through Util.hashCode, the counterpart of the Util.equals used in
            // equals.
            h = Util.hashCode(this.items);
            k = 31 * (k + h);
            h = this.name == null ? 0 : this.name.hashCode();
            k = 31 * (k + h);
            h = this.startMs == null ? 0 : this.startMs.hashCode();
            k = 31 * (k + h);
            h = this.endMs == null ? 0 : this.endMs.hashCode();
            k = 31 * (k + h);
            h = this.index == null ? 0 : this.index.hashCode();
            k = 31 * (k + h);
            h = this.unknownFields == null || this.unknownFields.isEmpty() ? 0 : this.unknownFields.hashCode();
            return k + h;
        }
    }

    /**
     * Holds an int64 time on field 1, two strings on fields 2 and 3, an int64 count on field 4, a
     * float ratio on field 5 and a double score on field 6, all nullable.
     */
    public static final class Metric extends BaseMessage<Metric> {
        private static volatile Metric[] emptyCache;
        public Long time;
        public String metricName;
        public String label;
        public Long count;
        public Float ratio;
        public Double score;

        public Metric() {
            clear();
        }

        /**
         * Uses the same double-checked, lazily created shared empty array as the other message
         * classes.
         */
        public static Metric[] emptyArray() {
            if (emptyCache == null) {
                synchronized (Util.LOCK) {
                    if (emptyCache == null) {
                        emptyCache = new Metric[0];
                    }
                }
            }
            return emptyCache;
        }

        @Override
        protected int computeSerializedSize() {
            // Sums a tag plus value size for each present field. ratio and score have fixed body
            // sizes of 4 and 8 bytes.
            int k = super.computeSerializedSize();
            if (this.time != null) {
                k += CodedOutput.computeInt64Size(1, this.time);
            }
            if (this.metricName != null) {
                k += CodedOutput.computeStringSize(2, this.metricName);
            }
            if (this.label != null) {
                k += CodedOutput.computeStringSize(3, this.label);
            }
            if (this.count != null) {
                k += CodedOutput.computeInt64Size(4, this.count);
            }
            if (this.ratio != null) {
                k += CodedOutput.computeFloatSize(5, this.ratio);
            }
            if (this.score != null) {
                k += CodedOutput.computeDoubleSize(6, this.score);
            }
            return k;
        }

        @Override
        public Metric mergeFrom(CodedInput k) {
            do {
                int h = k.readTag();
                switch (h) {
                    // Tag 8 is field 1 as a varint; 18 and 26 below are the two length-delimited
                    // string fields.
                    case 8:
                        this.time = k.readInt64();
                        break;
                    case 18:
                        this.metricName = k.readString();
                        break;
                    case 26:
                        this.label = k.readString();
                        break;
                    case 32:
                        this.count = k.readInt64();
                        break;
                    // 45 = 5 << 3 | 5, which is field 5 as a 32-bit fixed float.
                    case 45:
                        this.ratio = k.readFloat();
                        break;
                    // 49 = 6 << 3 | 1, which is field 6 as a 64-bit fixed double.
                    case 49:
                        this.score = k.readDouble();
                        break;
                    case 0:
                        return this;
                    default:
                        if (!super.parseUnknownField(k, h)) {
                            return this;
                        }
                        break;
                }
            } while (true);
        }

        @Override
        public void writeTo(CodedOutput k) throws CodedOutput.WriteException {
            if (this.time != null) {
                k.writeInt64(1, this.time);
            }
            if (this.metricName != null) {
                k.write(2, this.metricName);
            }
            if (this.label != null) {
                k.write(3, this.label);
            }
            if (this.count != null) {
                k.writeInt64(4, this.count);
            }
            if (this.ratio != null) {
                k.write(5, this.ratio);
            }
            if (this.score != null) {
                k.write(6, this.score);
            }
            super.writeTo(k);
        }

        /**
         * Nulls all six fields and the unknown set, and resets cachedSize to -1.
         */
        public Metric clear() {
            this.time = null;
            this.metricName = null;
            this.label = null;
            this.count = null;
            this.ratio = null;
            this.score = null;
            this.unknownFields = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public boolean equals(Object k2) {
            if (k2 == this) {
                return true;
            }
            if (!(k2 instanceof Metric)) {
                return false;
            }
            Metric h = (Metric) k2;
            return ((this.time == null) ? h.time == null : this.time.equals(h.time)) &&
                    ((this.metricName == null) ? h.metricName == null : this.metricName.equals(h.metricName)) &&
                    ((this.label == null) ? h.label == null : this.label.equals(h.label)) &&
                    ((this.count == null) ? h.count == null : this.count.equals(h.count)) &&
                    ((this.ratio == null) ? h.ratio == null : this.ratio.equals(h.ratio)) &&
                    ((this.score == null) ? h.score == null : this.score.equals(h.score)) &&
                    ((this.unknownFields == null) || this.unknownFields.isEmpty() ?
                            ((h.unknownFields == null) || h.unknownFields.isEmpty()) :
                            this.unknownFields.equals(h.unknownFields));
        }

        @Override
        public int hashCode() {
            // Folds the six fields in declaration order with the shared 17 and 31 scheme, with a
            // null field contributing 0.
            int k = 17;
            int h = getClass().getName().hashCode();
            k = 31 * (31 * k + h);
            h = this.time == null ? 0 : this.time.hashCode();
            k = 31 * (k + h);
            h = this.metricName == null ? 0 : this.metricName.hashCode();
            k = 31 * (k + h);
            h = this.label == null ? 0 : this.label.hashCode();
            k = 31 * (k + h);
            h = this.count == null ? 0 : this.count.hashCode();
            k = 31 * (k + h);
            h = this.ratio == null ? 0 : this.ratio.hashCode();
            k = 31 * (k + h);
            h = this.score == null ? 0 : this.score.hashCode();
            k = 31 * (k + h);
            h = this.unknownFields == null || this.unknownFields.isEmpty() ? 0 : this.unknownFields.hashCode();
            return k + h;
        }
    }

    /**
     * The largest message. It has an int32 type, repeated Span, Metric and Sample sub-messages on
     * fields 2, 3 and 29, and many nullable scalars numbered up to 36. The wire numbers do not
     * follow the order in which the Java fields are declared, so sizing and writing follow field
     * numbers while equals and hashCode follow declaration order.
     */
    public static final class LogEvent extends BaseMessage<LogEvent> {

        /**
         * Lazily created shared empty array returned by emptyArray() and used by
         * LogRequest.clear().
         */
        private static volatile LogEvent[] emptyCache;

        public LogEvent() {
            clear();
        }

        public static LogEvent[] emptyArray() {
            if (emptyCache == null) {
                synchronized (Util.LOCK) {
                    if (emptyCache == null) {
                        emptyCache = new LogEvent[0];
                    }
                }
            }
            return emptyCache;
        }

        public Integer type;
        /**
         * Repeated field 2. It is never null after clear() and may hold null entries, which are
         * skipped when sizing and writing.
         */
        public Span[] spans;
        /**
         * Repeated field 3, kept the same way as spans.
         */
        public Metric[] metrics;
        public Long startTime;
        public Long endTime;
        public Long duration;
        /**
         * Declared between duration and elapsed but carried as field 26, so it is sized and
         * written after build (field 25).
         */
        public Long sequence;
        /**
         * Carried as field 7, right after duration, even though it is declared after sequence.
         */
        public Long elapsed;
        public String sessionId;
        public String appName;
        public String packageName;

        public String versionName;
        public Integer platform;
        public String locale;
        public String country;
        public String carrier;
        public Long uptimeMs;
        public Long realtimeMs;
        public String model;
        public Boolean debuggable;
        public String manufacturer;
        public Long bootCount;
        public Integer osVersion;
        public String brand;
        public String build;
        public Boolean charging;
        /**
         * Repeated field 29. Its tag, 29 << 3 | 2 = 234, needs two varint bytes.
         */
        public Sample[] experiments;
        public String tag;
        public Integer sdk;
        public Integer screenWidth;
        public Integer screenHeight;
        public String language;
        public Long bytesSent;
        public Long bytesReceived;


        @Override
        protected int computeSerializedSize() {
            // Sums the base class count and each present field in field-number order, and this
            // order must stay the same as in writeTo.
            int k = super.computeSerializedSize();
            if (this.type != null) {
                k += CodedOutput.computeInt32Size(1, this.type);
            }
            // Each non-null span adds one tagged, length-prefixed entry. Null slots add nothing.
            if (this.spans != null && this.spans.length > 0) {
                for (int h = 0; h < this.spans.length; h++) {
                    Span k2 = this.spans[h];
                    if (k2 != null) {
                        k += CodedOutput.computeMessageSize(2, k2);
                    }
                }
            }
            if (this.metrics != null && this.metrics.length > 0) {
                for (int h = 0; h < this.metrics.length; h++) {
                    Metric k2 = this.metrics[h];
                    if (k2 != null) {
                        k += CodedOutput.computeMessageSize(3, k2);
                    }
                }
            }
            if (this.startTime != null) {
                k += CodedOutput.computeInt64Size(4, this.startTime);
            }
            if (this.endTime != null) {
                k += CodedOutput.computeInt64Size(5, this.endTime);
            }
            if (this.duration != null) {
                k += CodedOutput.computeInt64Size(6, this.duration);
            }
            // elapsed is counted here as field 7, before sessionId on field 8, which follows wire
            // order rather than declaration order.
            if (this.elapsed != null) {
                k += CodedOutput.computeInt64Size(7, this.elapsed);
            }
            if (this.sessionId != null) {
                k += CodedOutput.computeStringSize(8, this.sessionId);
            }
            if (this.appName != null) {
                k += CodedOutput.computeStringSize(9, this.appName);
            }
            if (this.packageName != null) {
                k += CodedOutput.computeStringSize(10, this.packageName);
            }
            if (this.versionName != null) {
                k += CodedOutput.computeStringSize(11, this.versionName);
            }
            if (this.platform != null) {
                k += CodedOutput.computeInt32Size(12, this.platform);
            }

            if (this.locale != null) {
                k += CodedOutput.computeStringSize(13, this.locale);
            }

            if (this.country != null) {
                k += CodedOutput.computeStringSize(14, this.country);
            }

            // From field 16 upward the tag value is above 127 and takes two varint bytes, which
            // computeStringSize includes in its result.
            if (this.carrier != null) {
                k += CodedOutput.computeStringSize(16, this.carrier);
            }

            if (this.uptimeMs != null) {
                k += CodedOutput.computeInt64Size(17, this.uptimeMs);
            }

            if (this.realtimeMs != null) {
                k += CodedOutput.computeInt64Size(18, this.realtimeMs);
            }

            if (this.model != null) {
                k += CodedOutput.computeStringSize(19, this.model);
            }

            if (this.debuggable != null) {
                k += CodedOutput.computeBoolSize(20, this.debuggable);
            }

            if (this.manufacturer != null) {
                k += CodedOutput.computeStringSize(21, this.manufacturer);
            }

            if (this.bootCount != null) {
                k += CodedOutput.computeInt64Size(22, this.bootCount);
            }

            if (this.osVersion != null) {
                k += CodedOutput.computeInt32Size(23, this.osVersion);
            }

            if (this.brand != null) {
                k += CodedOutput.computeStringSize(24, this.brand);
            }

            if (this.build != null) {
                k += CodedOutput.computeStringSize(25, this.build);
            }

            // sequence is counted at its wire position, field 26, between build and charging.
            if (this.sequence != null) {
                k += CodedOutput.computeInt64Size(26, this.sequence);
            }

            if (this.charging != null) {
                k += CodedOutput.computeBoolSize(28, this.charging);
            }

            // Each non-null Sample adds one field 29 entry with its two-byte tag and length
            // prefix.
            if (this.experiments != null && this.experiments.length > 0) {
                for (int h = 0; h < this.experiments.length; h++) {
                    Sample k2 = this.experiments[h];
                    if (k2 != null) {
                        k += CodedOutput.computeMessageSize(29, k2);
                    }
                }
            }

            if (this.tag != null) {
                k += CodedOutput.computeStringSize(30, this.tag);
            }

            if (this.sdk != null) {
                k += CodedOutput.computeInt32Size(31, this.sdk);
            }

            if (this.screenWidth != null) {
                k += CodedOutput.computeInt32Size(32, this.screenWidth);
            }

            if (this.screenHeight != null) {
                k += CodedOutput.computeInt32Size(33, this.screenHeight);
            }

            if (this.language != null) {
                k += CodedOutput.computeStringSize(34, this.language);
            }

            if (this.bytesSent != null) {
                k += CodedOutput.computeInt64Size(35, this.bytesSent);
            }

            if (this.bytesReceived != null) {
                k += CodedOutput.computeInt64Size(36, this.bytesReceived);
            }

            return k;
        }

        @Override
        public LogEvent mergeFrom(CodedInput r) {
            do {
                int h = r.readTag();
                switch (h) {
                    case 0:
                        return this;
                    case 8:
                        this.type = r.readInt32();
                        break;
                    case 18:
                        // Handles a run of consecutive field 2 Span entries. With 1 existing span
                        // and a run of 2, qq has length 3 and slots 1 and 2 are filled, with a
                        // readTag only between the two.
                        int h3 = RepeatedFields.repeatedFieldArrayLength(r, 18);
                        int k2 = (this.spans == null) ? 0 : this.spans.length;
                        Span[] qq = new Span[k2 + h3];
                        if (k2 != 0) {
                            System.arraycopy(this.spans, 0, qq, 0, k2);
                        }
                        for (; k2 < qq.length - 1; k2++) {
                            qq[k2] = new Span();
                            r.readMessage(qq[k2]);
                            r.readTag();
                        }
                        qq[k2] = new Span();
                        r.readMessage(qq[k2]);
                        this.spans = qq;
                        break;
                    case 26:
                        // Handles a field 3 Metric run with the same count, copy and fill steps,
                        // appending after any metrics already held.
                        int h4 = RepeatedFields.repeatedFieldArrayLength(r, 26);
                        int k3 = (this.metrics == null) ? 0 : this.metrics.length;
                        Metric[] ms = new Metric[k3 + h4];
                        if (k3 != 0) {
                            System.arraycopy(this.metrics, 0, ms, 0, k3);
                        }
                        for (; k3 < ms.length - 1; k3++) {
                            ms[k3] = new Metric();
                            r.readMessage(ms[k3]);
                            r.readTag();
                        }
                        ms[k3] = new Metric();
                        r.readMessage(ms[k3]);
                        this.metrics = ms;
                        break;
                    case 32:
                        this.startTime = r.readInt64();
                        break;
                    case 40:
                        this.endTime = r.readInt64();
                        break;
                    case 48:
                        this.duration = r.readInt64();
                        break;
                    case 56:
                        // Tag 56 is field 7 as a varint, so elapsed arrives right after duration's
                        // tag 48.
                        this.elapsed = r.readInt64();
                        break;
                    case 66:
                        this.sessionId = r.readString();
                        break;
                    case 74:
                        this.appName = r.readString();
                        break;
                    case 82:
                        this.packageName = r.readString();
                        break;
                    case 90:
                        this.versionName = r.readString();
                        break;
                    case 96:
                        this.platform = r.readInt32();
                        break;
                    case 106:
                        this.locale = r.readString();
                        break;
                    case 114:
                        this.country = r.readString();
                        break;
                    // 130 = 16 << 3 | 2. From field 16 on, tags exceed 127 and readTag reads them
                    // as two-byte varints.
                    case 130:
                        this.carrier = r.readString();
                        break;
                    case 136:
                        this.uptimeMs = r.readInt64();
                        break;
                    case 144:
                        this.realtimeMs = r.readInt64();
                        break;
                    case 154:
                        this.model = r.readString();
                        break;
                    case 160:
                        this.debuggable = r.readBool();
                        break;
                    case 170:
                        this.manufacturer = r.readString();
                        break;
                    case 176:
                        this.bootCount = r.readInt64();
                        break;
                    case 184:
                        this.osVersion = r.readInt32();
                        break;
                    case 194:
                        this.brand = r.readString();
                        break;
                    case 202:
                        this.build = r.readString();
                        break;
                    // 208 = 26 << 3, so sequence arrives as field 26 even though the Java field is
                    // declared near the top.
                    case 208:
                        this.sequence = r.readInt64();
                        break;
                    case 224:
                        this.charging = r.readBool();
                        break;
                    case 234:
                        // 234 = 29 << 3 | 2 marks a run of Sample entries, handled with the same
                        // count, copy and fill pattern as spans.
                        int h5 = RepeatedFields.repeatedFieldArrayLength(r, 234);
                        int k4 = (this.experiments == null) ? 0 : this.experiments.length;
                        Sample[] xx = new Sample[k4 + h5];
                        if (k4 != 0) {
                            System.arraycopy(this.experiments, 0, xx, 0, k4);
                        }
                        for (; k4 < xx.length - 1; k4++) {
                            xx[k4] = new Sample();
                            r.readMessage(xx[k4]);
                            r.readTag();
                        }
                        xx[k4] = new Sample();
                        r.readMessage(xx[k4]);
                        this.experiments = xx;
                        break;
                    case 242:
                        this.tag = r.readString();
                        break;
                    case 248:
                        this.sdk = r.readInt32();
                        break;
                    // 256 = 32 << 3, which is field 32 as a varint. Fields 33 to 36 follow with
                    // steps of 8 in the tag value.
                    case 256:
                        this.screenWidth = r.readInt32();
                        break;
                    case 264:
                        this.screenHeight = r.readInt32();
                        break;
                    case 274:
                        this.language = r.readString();
                        break;
                    case 280:
                        this.bytesSent = r.readInt64();
                        break;
                    case 288:
                        this.bytesReceived = r.readInt64();
                        break;
                    default:
                        // Unknown tags are handed to the base class. If it refuses one, the partly
                        // decoded event is returned.
                        if (!super.parseUnknownField(r, h)) {
                            return this;
                        }
                        break;
                }
            } while (true);
        }

        @Override
        public void writeTo(CodedOutput k) throws CodedOutput.WriteException {
            if (this.type != null) {
                k.write(1, this.type);
            }
            if (this.spans != null && this.spans.length > 0) {
                for (int h = 0; h < this.spans.length; h++) {
                    Span j = this.spans[h];
                    if (j != null) {
                        k.write(2, j);
                    }
                }
            }
            if (this.metrics != null && this.metrics.length > 0) {
                for (int h = 0; h < this.metrics.length; h++) {
                    Metric j = this.metrics[h];
                    if (j != null) {
                        k.write(3, j);
                    }
                }
            }
            if (this.startTime != null) {
                k.writeInt64(4, this.startTime);
            }
            if (this.endTime != null) {
                k.writeInt64(5, this.endTime);
            }
            if (this.duration != null) {
                k.writeInt64(6, this.duration);
            }
            if (this.elapsed != null) {
                k.writeInt64(7, this.elapsed);
            }
            if (this.sessionId != null) {
                k.write(8, this.sessionId);
            }
            if (this.appName != null) {
                k.write(9, this.appName);
            }
            if (this.packageName != null) {
                k.write(10, this.packageName);
            }
            if (this.versionName != null) {
                k.write(11, this.versionName);
            }
            if (this.platform != null) {
                k.write(12, this.platform);
            }
            if (this.locale != null) {
                k.write(13, this.locale);
            }
            if (this.country != null) {
                k.write(14, this.country);
            }
            if (this.carrier != null) {
                k.write(16, this.carrier);
            }


            if (this.uptimeMs != null) {
                k.writeInt64(17, this.uptimeMs);
            }

            if (this.realtimeMs != null) {
                k.writeInt64(18, this.realtimeMs);
            }

            if (this.model != null) {
                k.write(19, this.model);
            }

            if (this.debuggable != null) {
                k.write(20, this.debuggable);
            }

            if (this.manufacturer != null) {
                k.write(21, this.manufacturer);
            }

            if (this.bootCount != null) {
                k.writeInt64(22, this.bootCount);
            }

            if (this.osVersion != null) {
                k.write(23, this.osVersion);
            }

            if (this.brand != null) {
                k.write(24, this.brand);
            }

            if (this.build != null) {
                k.write(25, this.build);
            }

            // sequence is written here as field 26, after build, not in declaration order.
            if (this.sequence != null) {
                k.writeInt64(26, this.sequence);
            }

            if (this.charging != null) {
                k.write(28, this.charging);
            }


            // Each non-null Sample becomes a separate field 29 entry, keeping array order.
            if (this.experiments != null && this.experiments.length > 0) {
                for (int h = 0; h < this.experiments.length; h++) {
                    Sample j = this.experiments[h];
                    if (j != null) {
                        k.write(29, j);
                    }
                }
            }

            if (this.tag != null) {
                k.write(30, this.tag);
            }

            if (this.sdk != null) {
                k.write(31, this.sdk);
            }

            if (this.screenWidth != null) {
                k.write(32, this.screenWidth);
            }

            if (this.screenHeight != null) {
                k.write(33, this.screenHeight);
            }

            if (this.language != null) {
                k.write(34, this.language);
            }

            if (this.bytesSent != null) {
                k.writeInt64(35, this.bytesSent);
            }

            if (this.bytesReceived != null) {
                k.writeInt64(36, this.bytesReceived);
            }

            // The base class output is written after all known fields, and it is the last thing
            // this method writes.
            super.writeTo(k);
        }

        /**
         * Resets the three repeated fields to shared empty arrays and every scalar to null. A
         * field added to this class must also be reset here, sized, written, parsed, compared in
         * equals and hashed in hashCode to keep all of them in step.
         */
        public LogEvent clear() {

            this.type = null;
            this.spans = Span.emptyArray();
            this.metrics = Metric.emptyArray();
            this.startTime = null;
            this.endTime = null;
            this.duration = null;
            this.sequence = null;
            this.elapsed = null;
            this.sessionId = null;
            this.appName = null;
            this.packageName = null;

            this.versionName = null;
            this.platform = null;
            this.locale = null;
            this.country = null;
            this.carrier = null;
            this.uptimeMs = null;
            this.realtimeMs = null;
            this.model = null;
            this.debuggable = null;
            this.manufacturer = null;
            this.bootCount = null;
            this.osVersion = null;
            this.brand = null;
            this.build = null;
            this.charging = null;
            this.experiments = Sample.emptyArray();
            this.tag = null;
            this.sdk = null;
            this.screenWidth = null;
            this.screenHeight = null;
            this.language = null;
            this.bytesSent = null;
            this.bytesReceived = null;

            this.unknownFields = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public boolean equals(Object k2) {
            if (k2 == this) {
                return true;
            }
            if (!(k2 instanceof LogEvent)) {
                return false;
            }
            LogEvent h = (LogEvent) k2;
            // Compares fields in declaration order with null-aware equals. The three arrays use
            // Util.equals, and the unknown-field clause treats null and empty as the same.
            boolean ret = ((this.type == null) ? h.type == null : this.type.equals(h.type)) &&
                    Util.equals(this.spans, h.spans) &&
                    Util.equals(this.metrics, h.metrics) &&
                    ((this.startTime == null) ? h.startTime == null : this.startTime.equals(h.startTime)) &&
                    ((this.endTime == null) ? h.endTime == null : this.endTime.equals(h.endTime)) &&
                    ((this.duration == null) ? h.duration == null : this.duration.equals(h.duration)) &&
                    ((this.sequence == null) ? h.sequence == null : this.sequence.equals(h.sequence)) &&
                    ((this.elapsed == null) ? h.elapsed == null : this.elapsed.equals(h.elapsed)) &&
                    ((this.sessionId == null) ? h.sessionId == null : this.sessionId.equals(h.sessionId)) &&
                    ((this.appName == null) ? h.appName == null : this.appName.equals(h.appName)) &&
                    ((this.packageName == null) ? h.packageName == null : this.packageName.equals(h.packageName)) &&
                    ((this.versionName == null) ? h.versionName == null : this.versionName.equals(h.versionName)) &&
                    ((this.platform == null) ? h.platform == null : this.platform.equals(h.platform)) &&
                    ((this.locale == null) ? h.locale == null : this.locale.equals(h.locale)) &&
                    ((this.country == null) ? h.country == null : this.country.equals(h.country)) &&
                    ((this.carrier == null) ? h.carrier == null : this.carrier.equals(h.carrier)) &&
                    ((this.uptimeMs == null) ? h.uptimeMs == null : this.uptimeMs.equals(h.uptimeMs)) &&
                    ((this.realtimeMs == null) ? h.realtimeMs == null : this.realtimeMs.equals(h.realtimeMs)) &&
                    ((this.model == null) ? h.model == null : this.model.equals(h.model)) &&
                    ((this.debuggable == null) ? h.debuggable == null : this.debuggable.equals(h.debuggable)) &&
                    ((this.manufacturer == null) ? h.manufacturer == null : this.manufacturer.equals(h.manufacturer)) &&
                    ((this.bootCount == null) ? h.bootCount == null : this.bootCount.equals(h.bootCount)) &&
                    ((this.osVersion == null) ? h.osVersion == null : this.osVersion.equals(h.osVersion)) &&
                    ((this.brand == null) ? h.brand == null : this.brand.equals(h.brand)) &&
                    ((this.build == null) ? h.build == null : this.build.equals(h.build)) &&
                    ((this.charging == null) ? h.charging == null : this.charging.equals(h.charging)) &&
                    Util.equals(this.experiments, h.experiments) &&
                    ((this.tag == null) ? h.tag == null : this.tag.equals(h.tag)) &&
                    ((this.sdk == null) ? h.sdk == null : this.sdk.equals(h.sdk)) &&
                    ((this.screenWidth == null) ? h.screenWidth == null : this.screenWidth.equals(h.screenWidth)) &&
                    ((this.screenHeight == null) ? h.screenHeight == null : this.screenHeight.equals(h.screenHeight)) &&
                    ((this.language == null) ? h.language == null : this.language.equals(h.language)) &&
                    ((this.bytesSent == null) ? h.bytesSent == null : this.bytesSent.equals(h.bytesSent)) &&
                    ((this.bytesReceived == null) ? h.bytesReceived == null : this.bytesReceived.equals(h.bytesReceived)) &&
                    ((this.unknownFields == null) || this.unknownFields.isEmpty() ?
                            ((h.unknownFields == null) || h.unknownFields.isEmpty()) :
                            this.unknownFields.equals(h.unknownFields));
            return ret;
        }

        @Override
        public int hashCode() {
            // Folds fields in declaration order, not wire order. Reordering these steps would
            // change every hash value without changing equality.
            int k = 17;
            int h = getClass().getName().hashCode();
            k = 31 * (31 * k + h);
            h = this.type == null ? 0 : this.type.hashCode();
            k = 31 * (k + h);
            h = Util.hashCode(this.spans);
            k = 31 * (k + h);
            h = Util.hashCode(this.metrics);
            k = 31 * (k + h);
            h = this.startTime == null ? 0 : this.startTime.hashCode();
            k = 31 * (k + h);
            h = this.endTime == null ? 0 : this.endTime.hashCode();
            k = 31 * (k + h);
            h = this.duration == null ? 0 : this.duration.hashCode();
            k = 31 * (k + h);
            h = this.sequence == null ? 0 : this.sequence.hashCode();
            k = 31 * (k + h);
            h = this.elapsed == null ? 0 : this.elapsed.hashCode();
            k = 31 * (k + h);
            h = this.sessionId == null ? 0 : this.sessionId.hashCode();
            k = 31 * (k + h);
            h = this.appName == null ? 0 : this.appName.hashCode();
            k = 31 * (k + h);
            h = this.packageName == null ? 0 : this.packageName.hashCode();
            k = 31 * (k + h);
            h = this.versionName == null ? 0 : this.versionName.hashCode();
            k = 31 * (k + h);
            h = this.platform == null ? 0 : this.platform.hashCode();
            k = 31 * (k + h);
            h = this.locale == null ? 0 : this.locale.hashCode();
            k = 31 * (k + h);
            h = this.country == null ? 0 : this.country.hashCode();
            k = 31 * (k + h);
            h = this.carrier == null ? 0 : this.carrier.hashCode();
            k = 31 * (k + h);
            h = this.uptimeMs == null ? 0 : this.uptimeMs.hashCode();
            k = 31 * (k + h);
            h = this.realtimeMs == null ? 0 : this.realtimeMs.hashCode();
            k = 31 * (k + h);
            h = this.model == null ? 0 : this.model.hashCode();
            k = 31 * (k + h);
            h = this.debuggable == null ? 0 : this.debuggable.hashCode();
            k = 31 * (k + h);
            h = this.manufacturer == null ? 0 : this.manufacturer.hashCode();
            k = 31 * (k + h);
            h = this.bootCount == null ? 0 : this.bootCount.hashCode();
            k = 31 * (k + h);
            h = this.osVersion == null ? 0 : this.osVersion.hashCode();
            k = 31 * (k + h);
            h = this.brand == null ? 0 : this.brand.hashCode();
            k = 31 * (k + h);
            h = this.build == null ? 0 : this.build.hashCode();
            k = 31 * (k + h);
            h = this.charging == null ? 0 : this.charging.hashCode();
            k = 31 * (k + h);
            h = Util.hashCode(this.experiments);
            k = 31 * (k + h);
            h = this.tag == null ? 0 : this.tag.hashCode();
            k = 31 * (k + h);
            h = this.sdk == null ? 0 : this.sdk.hashCode();
            k = 31 * (k + h);
            h = this.screenWidth == null ? 0 : this.screenWidth.hashCode();
            k = 31 * (k + h);
            h = this.screenHeight == null ? 0 : this.screenHeight.hashCode();
            k = 31 * (k + h);
            h = this.language == null ? 0 : this.language.hashCode();
            k = 31 * (k + h);
            h = this.bytesSent == null ? 0 : this.bytesSent.hashCode();
            k = 31 * (k + h);
            h = this.bytesReceived == null ? 0 : this.bytesReceived.hashCode();
            k = 31 * (k + h);

            // Unknown fields contribute 0 when null or empty, matching how equals treats them.
            h = this.unknownFields == null || this.unknownFields.isEmpty() ? 0 : this.unknownFields.hashCode();
            return k + h;
        }
    }

    /**
     * Top-level message holding only a repeated LogEvent on field 1, plus whatever unknown fields
     * the base class keeps.
     */
    public static final class LogRequest
            extends BaseMessage<LogRequest> {
        /**
         * Never null after clear(). mergeFrom appends to it, and null entries are skipped when
         * sizing and writing.
         */
        public LogEvent[] events;

        public LogRequest() {
            clear();
        }

        @Override
        protected int computeSerializedSize() {
            // Each non-null event adds a tagged, length-prefixed entry sized by its own
            // computeSerializedSize.
            int k = super.computeSerializedSize();
            if (this.events != null && this.events.length > 0) {
                for (int h = 0; h < this.events.length; h++) {
                    LogEvent j = this.events[h];
                    if (j != null) {
                        k += CodedOutput.computeMessageSize(1, j);
                    }
                }
            }
            return k;
        }

        @Override
        public LogRequest mergeFrom(CodedInput k) {
            do {
                int h = k.readTag();
                switch (h) {
                    case 10:
                        // Counts the run of consecutive field 1 LogEvent entries that starts with
                        // the current one. The array grows by that count after copying any
                        // existing events.
                        int k2 = RepeatedFields.repeatedFieldArrayLength(k, 10);
                        int m = this.events == null ? 0 : this.events.length;
                        LogEvent[] xx = new LogEvent[m + k2];
                        if (m != 0) {
                            System.arraycopy(this.events, 0, xx, 0, m);
                        }
                        // Every event except the last is followed by readTag, which consumes the
                        // next field 1 tag of the run. The last event is read below, so the outer
                        // loop sees the tag after the run.
                        for (; m < xx.length - 1; m++) {
                            xx[m] = new LogEvent();
                            k.readMessage(xx[m]);
                            k.readTag();
                        }
                        xx[m] = new LogEvent();
                        k.readMessage(xx[m]);
                        this.events = xx;
                        break;
                    case 0:
                        return this;
                    default:
                        if (!super.parseUnknownField(k, h)) {
                            return this;
                        }
                        break;
                }
            } while (true);
        }

        @Override
        public void writeTo(CodedOutput k) throws CodedOutput.WriteException {
            // Writes each non-null event as its own field 1 entry in array order, then the base
            // class output.
            if ((this.events != null) && (this.events.length > 0)) {
                for (int h = 0; h < this.events.length; h++) {
                    LogEvent j = this.events[h];
                    if (j != null) {
                        k.write(1, j);
                    }
                }
            }
            super.writeTo(k);
        }

        public LogRequest clear() {
            // Uses the shared empty LogEvent array, so a cleared request allocates nothing for
            // events.
            this.events = LogEvent.emptyArray();
            this.unknownFields = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public boolean equals(Object k2) {
            if (k2 == this) {
                return true;
            }
            if (!(k2 instanceof LogRequest)) {
                return false;
            }
            LogRequest k = (LogRequest) k2;
            // Compares events through Util.equals and treats a null unknown-field set and an empty
            // one as the same.
            return Util.equals(this.events, k.events) &&
                    ((this.unknownFields == null) || this.unknownFields.isEmpty() ?
                            ((k.unknownFields == null) || k.unknownFields.isEmpty()) :
                            this.unknownFields.equals(k.unknownFields));
        }

        @Override
        public int hashCode() {
            // Uses the same 17 and 31 scheme as the other messages: the class name, then the
            // events array hash, then the unknown-field hash, or 0 when that set is null or empty.
            int k = 17;
            int h = getClass().getName().hashCode();
            k = 31 * (31 * k + h);
            h = Util.hashCode(this.events);
            k = 31 * (k + h);
            h = this.unknownFields == null || this.unknownFields.isEmpty() ? 0 : this.unknownFields.hashCode();
            return k + h;
        }
    }
}
