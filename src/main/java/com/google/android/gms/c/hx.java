/*
 * Turns a captured stack trace into a string through the reflective method f and, under the lock
 * on e, stores the parsed parts in e.L and, when flagged, e.V.
 */
package com.google.android.gms.c;

import java.lang.reflect.InvocationTargetException;

public class hx extends iw {
  private final StackTraceElement[] i;

  public hx(
      gu uploader,
      String tag,
      String key,
      cc.a_2 priority,
      int version,
      int properties,
      StackTraceElement[] stackTrace) {
    super(uploader, tag, key, priority, version, properties);
    this.i = stackTrace;
  }

  @Override
  protected void a() throws IllegalAccessException, InvocationTargetException {
    if (i != null) {
      // Wrapping i in its own Object array passes it as the single argument; passed bare, its
      // elements would become separate arguments.
      String stackTraceString =
          (String) f.invoke(null, 
            new Object[]{i});
      gs result = new gs(
          stackTraceString);
      synchronized (e) {
        e.L = result.a;
        if (result.b) {
          e.V = result.c ? 0 : 1;
        }
      }
    }
  }
}
