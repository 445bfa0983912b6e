package com.google.android.gms.c;

/**
 * A helper class containing the RC4 cipher implementation.
 */
public class ia {
  private final byte[] a = new byte[256];
  private int b;
  private int c;

  /**
   * Constructs a new {@code ia} based on the supplied key.
   *
   * @param key the key data; must be non-{@code null} and non-empty
   */
  public ia(byte[] key) {
    for (int i = 0; i < 256; i++) {
      a[i] = (byte) i;
    }
    for (int i = 0, j = 0; i < 256; i++) {
      j = (j + a[i] + key[i % key.length]) & 0xff;

      byte tmp = a[i];
      a[i] = a[j];
      a[j] = tmp;
    }
    this.b = 0;
    this.c = 0;
  }

  /**
   * Processes the supplied data, either encrypting or decrypting in-place.
   *
   * @param data the data to encrypt or decrypt
   */
  public void a(byte[] data) {
    int i = b;
    int j = c;

    for (int k = 0; k < data.length; k++) {
      i = (i + 1) & 0xff;
      j = (j + a[i]) & 0xff;

      byte tmp = a[i];
      a[i] = a[j];
      a[j] = tmp;

      byte val = a[(a[i] + a[j]) & 0xff];
      data[k] = (byte) (data[k] ^ val);
    }

    this.b = i;
    this.c = j;
  }
}
