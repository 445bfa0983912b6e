// Stand-in for the ads SDK's pair signal: "first,second" gives a and b.
package com.google.android.gms.c;

public class gt {
    public Long a;
    public Long b;

    public gt(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        if (parts.length > 1) {
            a = Long.valueOf(parts[0].trim());
            b = Long.valueOf(parts[1].trim());
        }
    }
}
