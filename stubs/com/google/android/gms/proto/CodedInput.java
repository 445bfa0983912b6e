// Stand-in for the SDK's protobuf reader under readable names, over com.google.android.gms.c.ic.
package com.google.android.gms.proto;

import com.google.android.gms.c.ic;

public class CodedInput extends ic {
    public CodedInput(byte[] buffer) {
        super(buffer, 0, buffer.length);
    }

    public int readTag() {
        return a();
    }

    public int readInt32() {
        return g();
    }

    public long readInt64() {
        return f();
    }

    public boolean readBool() {
        return i();
    }

    public String readString() {
        return j();
    }

    public float readFloat() {
        return Float.intBitsToFloat(o());
    }

    public double readDouble() {
        return Double.longBitsToDouble(p());
    }

    public void readMessage(BaseMessage<?> msg) {
        a(msg);
    }

    public int readRawVarint32() {
        return m();
    }

    public long readRawVarint64() {
        return n();
    }

    public int pushLimit(int length) {
        return c(length);
    }

    public void popLimit(int oldLimit) {
        d(oldLimit);
    }

    public int getPosition() {
        return s();
    }

    public void rewind(int position) {
        e(position);
    }

    public int getBytesUntilLimit() {
        return q();
    }
}
