// Stand-in for the SDK's protobuf message base (javanano MessageNano under shrunk names).
package com.google.android.gms.c;

public abstract class ik {
    protected volatile int ah = -1;

    // computeSerializedSize
    protected int a() {
        return 0;
    }

    // writeTo
    public void a(id output) throws id.a_2 {
    }

    // mergeFrom
    public abstract ik b(ic input);

    // clone
    public ik e() throws CloneNotSupportedException {
        return (ik) super.clone();
    }

    // getSerializedSize, kept in ah
    public int g() {
        ah = a();
        return ah;
    }
}
