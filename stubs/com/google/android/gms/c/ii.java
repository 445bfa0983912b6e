// Stand-in for the SDK's protobuf helpers (javanano InternalNano): a null array equals an empty one.
package com.google.android.gms.c;

import java.util.Arrays;

public final class ii {
    public static final Object c = new Object();

    public static boolean a(int[] a, int[] b) {
        return a == null || a.length == 0 ? b == null || b.length == 0 : Arrays.equals(a, b);
    }

    public static boolean a(long[] a, long[] b) {
        return a == null || a.length == 0 ? b == null || b.length == 0 : Arrays.equals(a, b);
    }

    // null elements are skipped; byte[] elements compare by content
    public static boolean a(Object[] a, Object[] b) {
        int i = 0;
        int j = 0;
        int n = a == null ? 0 : a.length;
        int m = b == null ? 0 : b.length;
        while (true) {
            while (i < n && a[i] == null) {
                i++;
            }
            while (j < m && b[j] == null) {
                j++;
            }
            if (i >= n || j >= m) {
                return i >= n && j >= m;
            }
            Object x = a[i++];
            Object y = b[j++];
            if (x instanceof byte[] && y instanceof byte[] ? !Arrays.equals((byte[]) x, (byte[]) y) : !x.equals(y)) {
                return false;
            }
        }
    }

    public static int a(int[] a) {
        return a == null || a.length == 0 ? 0 : Arrays.hashCode(a);
    }

    public static int a(long[] a) {
        return a == null || a.length == 0 ? 0 : Arrays.hashCode(a);
    }

    /**
     * byte[] elements hash by their content here, while javanano's InternalNano.hashCode(Object[])
     * uses each element's own hashCode().
     */
    public static int a(Object[] a) {
        int result = 0;
        for (int i = 0; a != null && i < a.length; i++) {
            if (a[i] != null) {
                result = 31 * result + (a[i] instanceof byte[] ? Arrays.hashCode((byte[]) a[i]) : a[i].hashCode());
            }
        }
        return result;
    }
}
