/*
 * Six message types encode to and from the protocol buffer wire format: each computes its encoded
 * size, merges fields parsed from an ic stream into itself, writes its set fields to an id stream
 * in field-number order, and resets itself to defaults from its constructor. e nests three a_2
 * values, one c_2 and a repeated f; a_2 holds repeated d and repeated byte arrays; d holds
 * repeated b_2. Fields at their default (null, zero, false, empty string) are neither counted nor
 * written, so each sizing method and write method must skip exactly the same cases. The inherited
 * ag takes part in equals and hashCode only when it is non-null and ag.b() is false.
 */
package com.google.android.gms.c;

import java.util.Arrays;

/**
 * Protocol buffer message classes.
 */
public interface hw {

  /**
   * Message with a_2 fields 1 to 3, a c_2 field 4 and a repeated f field 5; a null message field
   * means absent.
   */
  static final class e extends ie<e> {

    public a_2 a;

    public a_2 b;

    public a_2 c;

    public c_2 d;

    /**
     * Starts as the shared zero-length array from f.b(), not null; parsing replaces it with a
     * larger array rather than changing it.
     */
    public f[] e;

    public e() {
      // Running the clear method here gives every new message the same defaults that b() restores
      // on reuse.
      b();
    }

    @Override
    protected int a() {
      // The sum must match what a(id) emits byte for byte, so the null checks here mirror the ones
      // in the write method; null array elements add nothing.
      int size = super.a();
      if (a != null) {
        size += id.c(1, a);
      }
      if (b != null) {
        size += id.c(2, b);
      }
      if (c != null) {
        size += id.c(3, c);
      }
      if (d != null) {
        size += id.c(4, d);
      }
      if (e != null && e.length > 0) {
        for (int i = 0; i < e.length; i++) {
          f element = e[i];
          if (element != null) {
            size += id.c(5, element);
          }
        }
      }
      return size;
    }

    /**
     * Merges rather than replaces: message fields already present are parsed into, and repeated
     * fields are appended to, so parsing twice accumulates both inputs.
     */
    public e a(ic input) {
      int i;
      while (true) {
        int tag = input.a();
        switch (tag) {
          case 0:
            // Done
            return this;
          default:
            // Tags not matched below go to the inherited handler; a false result stops parsing and
            // returns what has been read so far.
            if (!super.a(input, tag)) {
              return this;
            }
            break;
          // Tag 10 is field 1 with wire type 2 (1 << 3 | 2), a length-delimited nested message; an
          // existing a is reused so repeated occurrences merge.
          case 10:
            if (a == null) {
              a = new a_2();
            }
            input.a(a);
            break;
          case 18:
            if (b == null) {
              b = new a_2();
            }
            input.a(b);
            break;
          case 26:
            if (c == null) {
              c = new a_2();
            }
            input.a(c);
            break;
          case 34:
            if (d == null) {
              d = new c_2();
            }
            input.a(d);
            break;
          case 42:
            // The returned value plus the current length sizes the new array; for example, with 2
            // existing elements and a result of 3, n has length 5 and reading starts at index 2.
            i = in.a(input, 42)
                + (e == null ? 0 : e.length);
            f[] n = new f[i];
            i = 0;
            if (e != null) {
              System.arraycopy(e, 0, n, 0, e.length);
              i = e.length;
            }
            // Every element but the last is followed by input.a(), which consumes the repeated tag
            // before the next element; in the example indices 2 and 3 are read here and index 4
            // below.
            while (i < n.length - 1) {
              n[i] = new f();
              input.a(n[i]);
              input.a();
              i++;
            }
            // The last element is read without consuming a tag, so the outer loop reads whatever
            // tag follows the run and dispatches it normally.
            n[i] = new f();
            input.a(n[i]);
            e = n;
            break;
        }
      }
    }

    @Override
    public void a(id output)
        throws id.a_2 {
      // Fields go out in ascending field number, then the inherited data last, keeping output
      // order stable for equal messages.
      if (a != null) {
        output.a(1, a);
      }
      if (b != null) {
        output.a(2, b);
      }
      if (c != null) {
        output.a(3, c);
      }
      if (d != null) {
        output.a(4, d);
      }
      if (e != null && e.length > 0) {
        for (int i = 0; i < e.length; i++) {
          f element = e[i];
          if (element != null) {
            output.a(5, element);
          }
        }
      }
      super.a(output);
    }

    /**
     * Restores every field to its default and returns this so the call can be chained; ag and ah
     * are inherited and reset with the rest.
     */
    public e b() {
      a = null;
      b = null;
      c = null;
      d = null;
      e = f.b();
      ag = null;
      ah = -1;
      return this;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof e)) {
        return false;
      }
      e other = (e) o;
      if (a == null) {
        if (other.a != null) {
          return false;
        }
      } else if (!a.equals(other.a)) {
        return false;
      }
      if (b == null) {
        if (other.b != null) {
          return false;
        }
      } else if (!b.equals(other.b)) {
        return false;
      }
      if (c == null) {
        if (other.c != null) {
          return false;
        }
      } else if (!c.equals(other.c)) {
        return false;
      }
      if (d == null) {
        if (other.d != null) {
          return false;
        }
      } else if (!d.equals(other.d)) {
        return false;
      }
      // Repeated fields are compared through ii.a, which receives both arrays whole.
      if (!ii.a(e, other.e)) {
        return false;
      }
      // An ag that is null or for which ag.b() is true counts as empty, and two empty sides are
      // equal whichever form each takes.
      if (ag == null || ag.b()) {
        return other.ag == null || other.ag.b();
      }
      return ag.equals(other.ag);
    }

    @Override
    public int hashCode() {
      final int magic = 31;
      int result = 17;
      // Mixing in the class name first keeps different message types with matching fields from
      // hashing alike.
      result = magic * result + getClass().getName().hashCode();
      result = magic * result + (a == null ? 0 : a.hashCode());
      result = magic * result + (b == null ? 0 : b.hashCode());
      result = magic * result + (c == null ? 0 : c.hashCode());
      result = magic * result + (d == null ? 0 : d.hashCode());
      result = magic * result + ii.a(e);
      // Hashing ag only when it is non-empty keeps hashCode consistent with the empty-equals-empty
      // rule in equals.
      result = magic * result + ((ag == null || ag.b()) ? 0
          : ag.hashCode());
      return result;
    }

    @Override
    public ik b(ic input) {
      // Bridges the inherited parse entry point to the typed merge method.
      return a(input);
    }

  }

  /**
   * Message with a repeated d field 1, a 64-bit field 2 and a repeated bytes field 3.
   */
  final class a_2 extends ie<a_2> {
    public d[] a;

    public long b;

    public byte[][] c;

    public a_2() {
      b();
    }

    @Override
    protected int a() {
      int size = super.a();
      if (a != null && a.length > 0) {
        for (int i = 0; i < a.length; i++) {
          d element = a[i];
          if (element != null) {
            size += id.c(1, element);
          }
        }
      }
      // Zero is the default and is skipped, matching the write method.
      if (b != 0) {
        size += id.g(2, b);
      }
      // Payload sizes come from id.c per element, then one tag byte is added per non-null element,
      // since tag 26 is below 128 and encodes as a single varint byte; three non-null arrays add
      // 3.
      if (c != null && c.length > 0) {
        int dataSize = 0;
        int dataCount = 0;
        for (int i = 0; i < c.length; i++) {
          byte[] element = c[i];
          if (element != null) {
            dataCount++;
            dataSize += id.c(element);
          }
        }
        size += dataSize;
        size += dataCount * 1;
      }
      return size;
    }

    public a_2 a(ic input) {
      int i;
      while (true) {
        int tag = input.a();
        switch (tag) {
          case 0:
            // Done
            return this;
          default:
            if (!super.a(input, tag)) {
              return this;
            }
            break;
          // The braces scope n so each repeated case can declare its own array.
          case 10: {
            i = in.a(input, 10)
                + (a == null ? 0 : a.length);
            d[] n = new d[i];
            i = 0;
            if (a != null) {
              System.arraycopy(a, 0, n, 0, a.length);
              i = a.length;
            }
            while (i < n.length - 1) {
              n[i] = new d();
              input.a(n[i]);
              input.a();
              i++;
            }
            n[i] = new d();
            input.a(n[i]);
            a = n;
            break;
          }
          // Tag 17 is field 2 with wire type 1 (2 << 3 | 1), a fixed 64-bit value, which replaces
          // any earlier b.
          case 17:
            b = input.h();
            break;
          // Same growth scheme as the message case, but elements are the byte arrays returned by
          // input.k().
          case 26: {
            i = in.a(input, 26)
                + (c == null ? 0 : c.length);
            byte[][] n = new byte[i][];
            i = 0;
            if (c != null) {
              System.arraycopy(c, 0, n, 0, c.length);
              i = c.length;
            }
            while (i < n.length - 1) {
              n[i] = input.k();
              input.a();
              i++;
            }
            n[i] = input.k();
            c = n;
            break;
          }
        }
      }
    }

    @Override
    public void a(id output)
        throws id.a_2 {
      if (a != null && a.length > 0) {
        for (int i = 0; i < a.length; i++) {
          d element = a[i];
          if (element != null) {
            output.a(1, element);
          }
        }
      }
      if (b != 0) {
        // Pairs with the id.g sizing call above; both handle field 2 as a 64-bit value.
        output.c(2, b);
      }
      if (c != null && c.length > 0) {
        for (int i = 0; i < c.length; i++) {
          byte[] element = c[i];
          if (element != null) {
            output.a(3, element);
          }
        }
      }
      super.a(output);
    }

    public a_2 b() {
      // Uses the shared zero-length d array so cleared messages allocate nothing.
      a = d.b();
      b = 0L;
      c = in.k;
      ag = null;
      ah = -1;
      return this;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof a_2)) {
        return false;
      }
      a_2 other = (a_2) o;
      if (!ii.a(a, other.a)) {
        return false;
      }
      if (b != other.b) {
        return false;
      }
      if (!ii.a(c, other.c)) {
        return false;
      }
      if (ag == null || ag.b()) {
        return other.ag == null || other.ag.b();
      }
      return ag.equals(other.ag);
    }

    @Override
    public int hashCode() {
      final int magic = 31;
      int result = 17;
      result = magic * result + getClass().getName().hashCode();
      result = magic * result + ii.a(a);
      // Folds the 64-bit value into 32 bits the same way Long.hashCode does.
      result = magic * result
          + (int) (b ^ (b >>> 32));
      result = magic * result + ii.a(c);
      result = magic * result + ((ag == null || ag.b()) ? 0
          : ag.hashCode());
      return result;
    }

    @Override
    public ik b(ic input) {
      return a(input);
    }
  }

  /**
   * Message with a string field 1 and a repeated b_2 field 2.
   */
  final class d extends ie<d> {
    /**
     * Cached zero-length array; volatile makes the published reference visible to threads that
     * skip the lock.
     */
    private static volatile d[] c;

    /**
     * Double-checked creation: the second null test inside the lock stops two racing threads from
     * both assigning, and a zero-length array has no elements to change, so every message can
     * share it.
     */
    public static d[] b() {
      // Lazily initializes the empty array
      if (c == null) {
        synchronized (ii.c) {
          if (c == null) {
            c = new d[0];
          }
        }
      }
      return c;
    }

    public String a;

    public b_2[] b;

    public d() {
      c();
    }

    @Override
    protected int a() {
      int size = super.a();
      // An empty string equals the default and is not counted or written.
      if (a != null && !a.equals("")) {
        size += id.b(1, a);
      }
      if (b != null && b.length > 0) {
        for (int i = 0; i < b.length; i++) {
          b_2 element = b[i];
          if (element != null) {
            size += id.c(2, element);
          }
        }
      }
      return size;
    }

    public d a(ic input) {
      int i;
      while (true) {
        int tag = input.a();
        switch (tag) {
          case 0:
            // Done
            return this;
          default:
            if (!super.a(input, tag)) {
              return this;
            }
            break;
          case 10:
            // A string field is replaced on each occurrence, not merged.
            a = input.j();
            break;
          case 18:
            i = in.a(input, 18)
                + (b == null ? 0 : b.length);
            b_2[] n = new b_2[i];
            i = 0;
            if (b != null) {
              System.arraycopy(b, 0, n, 0, b.length);
              i = b.length;
            }
            while (i < n.length - 1) {
              n[i] = new b_2();
              input.a(n[i]);
              input.a();
              i++;
            }
            n[i] = new b_2();
            input.a(n[i]);
            b = n;
            break;
        }
      }
    }

    @Override
    public void a(id output)
        throws id.a_2 {
      if (a != null && !a.equals("")) {
        output.a(1, a);
      }
      if (b != null && b.length > 0) {
        for (int i = 0; i < b.length; i++) {
          b_2 element = b[i];
          if (element != null) {
            output.a(2, element);
          }
        }
      }
      super.a(output);
    }

    /**
     * Named c() because the static b() already returns the shared empty array.
     */
    public d c() {
      a = "";
      b = b_2.b();
      ag = null;
      ah = -1;
      return this;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof d)) {
        return false;
      }
      d other = (d) o;
      if (a == null) {
        if (other.a != null) {
          return false;
        }
      } else if (!a.equals(other.a)) {
        return false;
      }
      if (!ii.a(b, other.b)) {
        return false;
      }
      if (ag == null || ag.b()) {
        return other.ag == null || other.ag.b();
      }
      return ag.equals(other.ag);
    }

    @Override
    public int hashCode() {
      final int magic = 31;
      int result = 17;
      result = magic * result + getClass().getName().hashCode();
      result = magic * result + (a == null ? 0 : a.hashCode());
      result = magic * result + ii.a(b);
      result = magic * result + ((ag == null || ag.b()) ? 0
          : ag.hashCode());
      return result;
    }

    @Override
    public ik b(ic input) {
      return a(input);
    }
  }

  /**
   * Represents a blob.
   */
  final class b_2 extends ie<b_2> {
    /**
     * Shared zero-length array used as the default for repeated b_2 fields, created lazily like
     * d's.
     */
    private static volatile b_2[] c;

    public static b_2[] b() {
      // Lazily initializes the empty array
      if (c == null) {
        synchronized (ii.c) {
          if (c == null) {
            c = new b_2[0];
          }
        }
      }
      return c;
    }

    public String a;

    public byte[] b;

    public b_2() {
      c();
    }

    @Override
    protected int a() {
      int size = super.a();
      if (a != null && !a.equals("")) {
        size += id.b(1, a);
      }
      // b is counted only when its content differs from in.l, the value c() assigns as default, so
      // a different array with the same bytes is still skipped.
      if (!Arrays.equals(b, in.l)) {
        size += id.b(2, b);
      }
      return size;
    }

    public b_2 a(ic input) {
      while (true) {
        int tag = input.a();
        switch (tag) {
          case 0:
            // Done
            return this;
          default:
            if (!super.a(input, tag)) {
              return this;
            }
            break;
          case 10:
            a = input.j();
            break;
          case 18:
            // Tag 18 is field 2, length-delimited; each occurrence replaces b.
            b = input.k();
            break;
        }
      }
    }

    @Override
    public void a(id output)
        throws id.a_2 {
      if (a != null && !a.equals("")) {
        output.a(1, a);
      }
      if (!Arrays.equals(b, in.l)) {
        output.a(2, b);
      }
      super.a(output);
    }

    public b_2 c() {
      a = "";
      b = in.l;
      ag = null;
      ah = -1;
      return this;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof b_2)) {
        return false;
      }
      b_2 other = (b_2) o;
      if (a == null) {
        if (other.a != null) {
          return false;
        }
      } else if (!a.equals(other.a)) {
        return false;
      }
      // Byte arrays are compared by content, not identity.
      if (!Arrays.equals(b, other.b)) {
        return false;
      }
      if (ag == null || ag.b()) {
        return other.ag == null || other.ag.b();
      }
      return ag.equals(other.ag);
    }

    @Override
    public int hashCode() {
      final int magic = 31;
      int result = 17;
      result = magic * result + getClass().getName().hashCode();
      result = magic * result + (a == null ? 0 : a.hashCode());
      result = magic * result + Arrays.hashCode(b);
      result = magic * result + ((ag == null || ag.b()) ? 0
          : ag.hashCode());
      return result;
    }

    @Override
    public ik b(ic input) {
      return a(input);
    }
  }

  /**
   * Message with an int field 1, a boolean field 2 and a 64-bit field 3, all skipped at zero or
   * false.
   */
  final class c_2 extends ie<c_2> {

    public int a;

    public boolean b;

    public long c;

    public c_2() {
      b();
    }

    @Override
    protected int a() {
      int size = super.a();
      if (a != 0) {
        size += id.b(1, a);
      }
      if (b != false) {
        size += id.b(2, b);
      }
      if (c != 0) {
        size += id.g(3, c);
      }
      return size;
    }

    public c_2 a(ic input) {
      while (true) {
        int tag = input.a();
        switch (tag) {
          case 0:
            // Done
            return this;
          default:
            if (!super.a(input, tag)) {
              return this;
            }
            break;
          // Tag 8 is field 1 with wire type 0 (varint).
          case 8:
            a = input.g();
            break;
          case 16:
            b = input.i();
            break;
          // Tag 25 is field 3 with wire type 1 (3 << 3 | 1), a fixed 64-bit value.
          case 25:
            c = input.h();
            break;
        }
      }
    }

    @Override
    public void a(id output)
        throws id.a_2 {
      if (a != 0) {
        output.a(1, a);
      }
      if (b != false) {
        output.a(2, b);
      }
      if (c != 0) {
        output.c(3, c);
      }
      super.a(output);
    }

    public c_2 b() {
      a = 0;
      b = false;
      c = 0L;
      ag = null;
      ah = -1;
      return this;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof c_2)) {
        return false;
      }
      c_2 other = (c_2) o;
      if (a != other.a) {
        return false;
      }
      if (b != other.b) {
        return false;
      }
      if (c != other.c) {
        return false;
      }
      if (ag == null || ag.b()) {
        return other.ag == null || other.ag.b();
      }
      return ag.equals(other.ag);
    }

    @Override
    public int hashCode() {
      final int magic = 31;
      int result = 17;
      result = magic * result + getClass().getName().hashCode();
      result = magic * result + a;
      // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
      result = magic * result + (b ? 1231 : 1237);
      result = magic * result
          + (int) (c ^ (c >>> 32));
      result = magic * result + ((ag == null || ag.b()) ? 0
          : ag.hashCode());
      return result;
    }

    @Override
    public ik b(ic input) {
      return a(input);
    }
  }

  /**
   * Message with an int field 1 (tag 8), a 64-bit field 2 (tag 17) and a string field 3 (tag 26).
   */
  final class f extends ie<f> {
    /**
     * Cached zero-length array that e.b() assigns as the default for field 5.
     */
    private static volatile f[] d;

    public static f[] b() {
      // Lazily initializes the empty array
      if (d == null) {
        synchronized (ii.c) {
          if (d == null) {
            d = new f[0];
          }
        }
      }
      return d;
    }

    public int a;

    public long b;

    public String c;

    public f() {
      c();
    }

    @Override
    protected int a() {
      int size = super.a();
      if (a != 0) {
        size += id.b(1, a);
      }
      if (b != 0) {
        size += id.g(2, b);
      }
      // Null and empty strings are both skipped, so either one round-trips as an empty string.
      if (c != null && !c.equals("")) {
        size += id.b(3, c);
      }
      return size;
    }

    public f a(ic input) {
      while (true) {
        int tag = input.a();
        switch (tag) {
          case 0:
            // Done
            return this;
          default:
            if (!super.a(input, tag)) {
              return this;
            }
            break;
          case 8:
            a = input.g();
            break;
          case 17:
            b = input.h();
            break;
          case 26:
            c = input.j();
            break;
        }
      }
    }

    @Override
    public void a(id output)
        throws id.a_2 {
      if (a != 0) {
        output.a(1, a);
      }
      if (b != 0) {
        output.c(2, b);
      }
      if (c != null && !c.equals("")) {
        output.a(3, c);
      }
      super.a(output);
    }

    public f c() {
      a = 0;
      b = 0L;
      c = "";
      ag = null;
      ah = -1;
      return this;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof f)) {
        return false;
      }
      f other = (f) o;
      if (a != other.a) {
        return false;
      }
      if (b != other.b) {
        return false;
      }
      // c can be null only if assigned directly; both sides null count as equal.
      if (c == null) {
        if (other.c != null) {
          return false;
        }
      } else if (!c.equals(other.c)) {
        return false;
      }
      if (ag == null || ag.b()) {
        return other.ag == null || other.ag.b();
      }
      return ag.equals(other.ag);
    }

    @Override
    public int hashCode() {
      final int magic = 31;
      int result = 17;
      result = magic * result + getClass().getName().hashCode();
      result = magic * result + a;
      result = magic * result
          + (int) (b ^ (b >>> 32));
      result = magic * result
          + ((c == null) ? 0 : c.hashCode());
      result = magic * result + ((ag == null || ag.b()) ? 0
          : ag.hashCode());
      return result;
    }

    @Override
    public ik b(ic input) {
      return a(input);
    }
  }
}
