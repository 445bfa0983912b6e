// Stand-in for the SDK's protobuf helpers under readable names, over com.google.android.gms.c.ii.
package com.google.android.gms.proto;

import com.google.android.gms.c.ii;

public final class Util {
    public static final Object LOCK = ii.c;

    public static boolean equals(long[] a, long[] b) {
        return ii.a(a, b);
    }

    public static boolean equals(Object[] a, Object[] b) {
        return ii.a(a, b);
    }

    public static int hashCode(long[] a) {
        return ii.a(a);
    }

    public static int hashCode(Object[] a) {
        return ii.a(a);
    }
}
