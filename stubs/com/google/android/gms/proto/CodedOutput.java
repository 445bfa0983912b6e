// Stand-in for the SDK's protobuf writer under readable names, over com.google.android.gms.c.id.
package com.google.android.gms.proto;

import com.google.android.gms.c.id;

public class CodedOutput extends id {
    public static class WriteException extends id.a_2 {
    }

    public CodedOutput(byte[] buffer) {
        super(buffer, 0, buffer.length);
    }

    @Override
    protected id.a_2 outOfSpace() {
        return new WriteException();
    }

    public void write(int field, int value) {
        a(field, value);
    }

    // int64
    public void write(int field, long value) {
        b(field, value);
    }

    public void write(int field, boolean value) {
        a(field, value);
    }

    public void write(int field, String value) {
        a(field, value);
    }

    public void write(int field, float value) {
        e(field, Float.floatToIntBits(value));
    }

    public void write(int field, double value) {
        c(field, Double.doubleToLongBits(value));
    }

    public void write(int field, BaseMessage<?> value) {
        a(field, value);
    }

    public void writeInt64(int field, long value) {
        b(field, value);
    }

    public static int computeInt32Size(int field, int value) {
        return b(field, value);
    }

    public static int computeInt64Size(int field, long value) {
        return f(field, value);
    }

    public static int computeBoolSize(int field, boolean value) {
        return b(field, value);
    }

    public static int computeStringSize(int field, String value) {
        return b(field, value);
    }

    public static int computeFloatSize(int field, float value) {
        return i(field) + 4;
    }

    public static int computeDoubleSize(int field, double value) {
        return g(field, 0);
    }

    public static int computeMessageSize(int field, BaseMessage<?> value) {
        return c(field, value);
    }

    public static int computeInt64SizeNoTag(long value) {
        return f(value);
    }
}
