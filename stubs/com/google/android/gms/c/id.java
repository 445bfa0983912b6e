// Stand-in for the SDK's protobuf writer (javanano CodedOutputByteBufferNano under shrunk names).
package com.google.android.gms.c;

import java.nio.charset.Charset;

/**
 * Running out of room throws a_2, an unchecked RuntimeException, where javanano's writer throws
 * OutOfSpaceException, a checked IOException.
 */
public class id {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final byte[] myBuffer;
    private final int myEnd;
    private int myPos;

    // out of space
    public static class a_2 extends RuntimeException {
        public a_2() {
            super("CodedOutput out of space");
        }
    }

    public id(byte[] buffer, int offset, int length) {
        myBuffer = buffer;
        myPos = offset;
        myEnd = offset + length;
    }

    // writeInt32: a negative value is sign-extended to ten bytes
    public void a(int field, int value) throws a_2 {
        writeTag(field, 0);
        j(value);
    }

    public void a(int field, boolean value) throws a_2 {
        writeTag(field, 0);
        writeByte(value ? 1 : 0);
    }

    public void a(int field, String value) throws a_2 {
        a(field, value.getBytes(UTF_8));
    }

    public void a(int field, byte[] value) throws a_2 {
        writeTag(field, 2);
        j(value.length);
        k(value);
    }

    // writeMessage: length prefix, then the message
    public void a(int field, ik value) throws a_2 {
        writeTag(field, 2);
        // Javanano writes the size cached by an earlier getSerializedSize call here; this stub
        // recomputes it through g() on each write.
        j(value.g());
        value.a(this);
    }

    // writeInt64
    public void b(int field, long value) throws a_2 {
        writeTag(field, 0);
        j(value);
    }

    // writeFixed64
    public void c(int field, long value) throws a_2 {
        writeTag(field, 1);
        writeLittleEndian(value, 8);
    }

    // writeSInt64 (zigzag)
    public void d(int field, long value) throws a_2 {
        writeTag(field, 0);
        j((value << 1) ^ (value >> 63));
    }

    // writeFixed32
    public void e(int field, int value) throws a_2 {
        writeTag(field, 5);
        writeLittleEndian(value, 4);
    }

    // writeRawVarint64
    public void j(long value) throws a_2 {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7f) | 0x80);
            value >>>= 7;
        }
        writeByte((int) value);
    }

    // writeRawBytes
    public void k(byte[] value) throws a_2 {
        if (myEnd - myPos < value.length) {
            throw outOfSpace();
        }
        System.arraycopy(value, 0, myBuffer, myPos, value.length);
        myPos += value.length;
    }

    protected a_2 outOfSpace() {
        return new a_2();
    }

    private void writeTag(int field, int wireType) {
        j(field << 3 | wireType);
    }

    private void writeLittleEndian(long value, int n) {
        for (int i = 0; i < n; i++) {
            writeByte((int) (value >>> (8 * i)));
        }
    }

    private void writeByte(int value) {
        if (myPos == myEnd) {
            throw outOfSpace();
        }
        myBuffer[myPos++] = (byte) value;
    }

    // sizes with the tag

    public static int b(int field, int value) {
        return i(field) + b(value);
    }

    public static int b(int field, boolean value) {
        return i(field) + 1;
    }

    public static int b(int field, String value) {
        return i(field) + b(value);
    }

    public static int b(int field, byte[] value) {
        return i(field) + c(value);
    }

    public static int c(int field, ik value) {
        int size = value.g();
        return i(field) + f(size) + size;
    }

    public static int f(int field, long value) {
        return i(field) + f(value);
    }

    // fixed64
    public static int g(int field, long value) {
        return i(field) + 8;
    }

    // sint64
    public static int h(int field, long value) {
        return i(field) + f((value << 1) ^ (value >> 63));
    }

    // sizes without the tag

    public static int b(int value) {
        return f(value);
    }

    public static int b(String value) {
        return c(value.getBytes(UTF_8));
    }

    public static int c(byte[] value) {
        return f(value.length) + value.length;
    }

    // varint size of an int64 (a negative int32 is sign-extended, so it takes ten bytes too)
    public static int f(long value) {
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    // tag size
    public static int i(int field) {
        return f(field << 3);
    }
}
