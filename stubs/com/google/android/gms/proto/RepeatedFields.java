// Stand-in for the SDK's protobuf wire-format helpers under readable names, over com.google.android.gms.c.in.
package com.google.android.gms.proto;

import com.google.android.gms.c.ic;
import com.google.android.gms.c.in;

public final class RepeatedFields {
    public static final long[] EMPTY_LONG_ARRAY = in.f;

    public static int repeatedFieldArrayLength(ic input, int tag) {
        return in.a(input, tag);
    }
}
