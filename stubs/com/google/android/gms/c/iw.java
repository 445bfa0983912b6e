// Stand-in for the ads SDK's signal task: finds its static method and stores what it gives into e.
package com.google.android.gms.c;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

public abstract class iw implements Callable<Void> {
    protected final gu b;
    protected final cc.a_2 e;
    protected Method f;

    public iw(gu context, String className, String methodName, cc.a_2 signals, int version, int properties) {
        b = context;
        e = signals;
        f = context.a(className, methodName);
    }

    protected abstract void a() throws IllegalAccessException, InvocationTargetException;

    @Override
    public Void call() throws Exception {
        if (f != null) {
            a();
        }
        return null;
    }
}
