// Stand-in for the SDK's protobuf wire-format helpers (javanano WireFormatNano).
package com.google.android.gms.c;

public final class in {
    public static final int[] e = new int[0];
    public static final long[] f = new long[0];
    public static final String[] j = new String[0];
    public static final byte[][] k = new byte[0][];
    public static final byte[] l = new byte[0];

    // getRepeatedFieldArrayLength: the run of fields under this tag starting at the one just read
    public static int a(ic input, int tag) {
        int start = input.s();
        input.b(tag);
        int count = 1;
        while (input.a() == tag) {
            input.b(tag);
            count++;
        }
        input.e(start);
        return count;
    }
}
