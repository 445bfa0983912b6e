// Stand-in for the SDK's unknown-field store (javanano FieldArray): the fields' raw bytes, tags included.
package com.google.android.gms.c;

import java.util.Arrays;

public class ig {
    private byte[] myBytes = new byte[0];

    // reads the field whose tag was just read and keeps its bytes; false for an end-group tag
    public boolean a(ic input, int tag) {
        int start = input.s();
        if (!input.b(tag)) {
            return false;
        }
        byte[] data = input.t(start);
        int old = myBytes.length;
        byte[] bytes = Arrays.copyOf(myBytes, old + id.f(tag) + data.length);
        id output = new id(bytes, old, bytes.length - old);
        output.j(tag);
        output.k(data);
        myBytes = bytes;
        return true;
    }

    public int a() {
        return myBytes.length;
    }

    public void a(id output) throws id.a_2 {
        output.k(myBytes);
    }

    // isEmpty
    public boolean b() {
        return myBytes.length == 0;
    }

    // copy (the byte array is never changed in place, so it is shared)
    public ig c() {
        ig copy = new ig();
        copy.myBytes = myBytes;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ig && Arrays.equals(myBytes, ((ig) o).myBytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(myBytes);
    }
}
