package com.google.android.gms.c;

import java.lang.reflect.InvocationTargetException;

/**
 * Records the Boolean result of the reflective method f as e.O.
 */
public class ib extends iw {

  public ib(gu uploader, String tag,
      String key, cc.a_2 priority, int version, int properties) {
    super(uploader, tag, key, priority, version, properties);
  }

  @Override
  protected void a() throws IllegalAccessException, 
      InvocationTargetException {
    // The value 2 stays if invoke throws, which distinguishes failure from 0 or 1.
    e.O = 2;
    boolean value = (Boolean) f.invoke(null,
      b.b());
    synchronized (e) {
      if (value) {
        e.O = 1;
      } else {
        e.O = 0;
      }
    }
  }
}
