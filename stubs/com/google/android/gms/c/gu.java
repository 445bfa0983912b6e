// Stand-in for the ads SDK's signal context: the app context and a lookup of static signal methods.
package com.google.android.gms.c;

import android.content.Context;
import java.lang.reflect.Method;

public class gu {
    private final Context myContext;

    public gu(Context context) {
        myContext = context;
    }

    // the static method of that name in that class, or null
    public Method a(String className, String methodName) {
        try {
            for (Method m : Class.forName(className).getMethods()) {
                if (m.getName().equals(methodName)) {
                    return m;
                }
            }
        } catch (ClassNotFoundException e) {
        }
        return null;
    }

    public Object b() {
        return myContext;
    }
}
