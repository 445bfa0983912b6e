// Stand-in for the SDK's protobuf reader (javanano CodedInputByteBufferNano under shrunk names).
package com.google.android.gms.c;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Errors here are IllegalStateException, which is unchecked, where javanano's reader throws
 * InvalidProtocolBufferNanoException, a checked IOException.
 */
public class ic {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final byte[] myBuffer;
    private final int myStart;
    private int myPos;
    private int myLimit;
    private int myLastTag;

    public ic(byte[] buffer, int offset, int length) {
        myBuffer = buffer;
        myStart = offset;
        myPos = offset;
        myLimit = offset + length;
    }

    // readTag: 0 at the limit
    public int a() {
        if (myPos == myLimit) {
            myLastTag = 0;
            return 0;
        }
        myLastTag = m();
        if (myLastTag == 0) {
            throw new IllegalStateException("Protocol message contained an invalid tag (zero).");
        }
        return myLastTag;
    }

    // readMessage
    public void a(ik msg) {
        // Unlike javanano's readMessage, this stub keeps no recursion depth limit, so messages
        // nested at any depth are read.
        int oldLimit = c(m());
        msg.b(this);
        if (myLastTag != 0) {
            throw new IllegalStateException("Protocol message end-group tag did not match expected tag.");
        }
        d(oldLimit);
    }

    // skipField: false for an end-group tag
    public boolean b(int tag) {
        switch (tag & 7) {
            case 0:
                n();
                return true;
            case 1:
                p();
                return true;
            case 2:
                skip(m());
                return true;
            case 3:
                int t;
                do {
                    t = a();
                } while (t != 0 && b(t));
                if (myLastTag != ((tag >>> 3) << 3 | 4)) {
                    throw new IllegalStateException("Protocol message end-group tag did not match expected tag.");
                }
                return true;
            case 4:
                return false;
            case 5:
                o();
                return true;
            default:
                throw new IllegalStateException("Protocol message tag had invalid wire type.");
        }
    }

    // pushLimit
    public int c(int length) {
        if (length < 0 || length > myLimit - myPos) {
            throw new IllegalStateException("Protocol message had a bad length or was truncated.");
        }
        int old = myLimit;
        myLimit = myPos + length;
        return old;
    }

    // popLimit
    public void d(int oldLimit) {
        myLimit = oldLimit;
    }

    // rewindToPosition
    public void e(int position) {
        // Javanano rejects a negative position, or one past the current position, with
        // IllegalArgumentException; this stub moves there without a check.
        myPos = myStart + position;
    }

    // readInt64
    public long f() {
        return n();
    }

    // readInt32
    public int g() {
        return m();
    }

    // readFixed64
    public long h() {
        return p();
    }

    // readBool
    public boolean i() {
        return n() != 0;
    }

    // readString
    public String j() {
        int length = m();
        int from = myPos;
        skip(length);
        return new String(myBuffer, from, length, UTF_8);
    }

    // readBytes
    public byte[] k() {
        int length = m();
        if (length == 0) {
            return in.l;
        }
        int from = myPos;
        skip(length);
        return Arrays.copyOfRange(myBuffer, from, myPos);
    }

    // readSInt64 (zigzag)
    public long l() {
        long v = n();
        return (v >>> 1) ^ -(v & 1);
    }

    // readRawVarint32
    public int m() {
        return (int) n();
    }

    // readRawVarint64
    public long n() {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            int b = readByte();
            result |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new IllegalStateException("Protocol message contained a malformed varint.");
    }

    // readRawLittleEndian32
    public int o() {
        return (int) readLittleEndian(4);
    }

    // readRawLittleEndian64
    public long p() {
        return readLittleEndian(8);
    }

    // getBytesUntilLimit
    public int q() {
        return myLimit - myPos;
    }

    // getPosition
    public int s() {
        return myPos - myStart;
    }

    // the raw bytes from a position up to the current one
    public byte[] t(int position) {
        return Arrays.copyOfRange(myBuffer, myStart + position, myPos);
    }

    private long readLittleEndian(int n) {
        long result = 0;
        for (int i = 0; i < n; i++) {
            result |= (long) (readByte() & 0xff) << (8 * i);
        }
        return result;
    }

    private int readByte() {
        if (myPos == myLimit) {
            throw new IllegalStateException("While parsing a protocol message, the input ended unexpectedly.");
        }
        return myBuffer[myPos++];
    }

    private void skip(int length) {
        if (length < 0 || length > myLimit - myPos) {
            throw new IllegalStateException("While parsing a protocol message, the input ended unexpectedly.");
        }
        myPos += length;
    }
}
