/*
 * Calls the static reflective method f and stores the two parts parsed by gt into e.Q and e.R
 * under e's lock.
 */
package com.google.android.gms.c;

import java.lang.reflect.InvocationTargetException;

public class hy extends iw {

  public hy(gu uploader, String tag,
      String key, cc.a_2 priority, int version, int properties) {
    super(uploader, tag, key, priority, version, properties);
  }

  @Override
  protected void a() throws IllegalAccessException, 
      InvocationTargetException {
    synchronized (e) {
      String pairInfoString = (String) f.invoke(null);
      gt result = new gt(pairInfoString);
      e.Q = result.a;
      e.R = result.b;
    }
  }
}
