// Stand-in for the ads SDK's stack-trace signal: "value[,flag]" gives a, whether a flag came (b) and the flag (c).
package com.google.android.gms.c;

public class gs {
    public Long a;
    public boolean b;
    public boolean c;

    public gs(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        if (parts.length > 0 && !parts[0].isEmpty()) {
            a = Long.valueOf(parts[0].trim());
        }
        b = parts.length > 1;
        c = b && Boolean.parseBoolean(parts[1].trim());
    }
}
