/*
 * Calls the reflective method f at most once per loaded class while it returns non-null, then
 * copies the cached Long into e.A.
 */
package com.google.android.gms.c;

import java.lang.reflect.InvocationTargetException;

public class hz extends iw {
  private static volatile Long i = null;
  private static final Object j = new Object();
  
  public hz(gu uploader, String tag,
      String key, cc.a_2 priority, int version, int properties) {
    super(uploader, tag, key, priority, version, properties);
  }

  @Override
  protected void a() throws IllegalAccessException, 
      InvocationTargetException {
    // Double-checked on j; a null result leaves i unset, so the call is retried next time.
    if (i == null) {
      synchronized (j) {
        if (i == null) {
          i = (Long) f.invoke(null);
        }
      }
    }
    synchronized (e) {
      e.A = i;
    }
  }
}
