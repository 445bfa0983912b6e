/*
 * Round-trip tests for the generated message classes. Each test builds a nested message graph,
 * writes it into an array whose length is g(), parses it back through a reader spanning that
 * array, and compares with equals. Other tests lay bytes down by hand for a packed field, append
 * an unknown field, and check a keyed byte transform against fixed output.
 */
package com.google.android.gms.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import java.nio.charset.Charset;
import java.util.Arrays;
import org.junit.Test;

public class ProtoRuntimeTest {
    private static byte[] write(ik msg) {
        byte[] bytes = new byte[msg.g()];
        msg.a(new id(bytes, 0, bytes.length));
        return bytes;
    }

    /**
     * The reader spans the whole array, so every byte in it is parsed, including any appended
     * after a message.
     */
    private static ic reader(byte[] bytes) {
        return new ic(bytes, 0, bytes.length);
    }

    @Test
    public void fmMessageRoundTrip() {
        fm.d inner = new fm.d();
        inner.a = 4;
        inner.b = true;
        // A non-ASCII character is part of the round trip.
        inner.e = "é";
        fm.f leaf = new fm.f();
        leaf.a = 6;
        // The null element is expected to be gone after reading (see the last assertion), yet
        // equals at the end must still hold.
        leaf.d = new String[] {"x", null, "yz"};
        fm.c_2 c = new fm.c_2();
        c.a = leaf;
        c.b = inner;
        fm.e e = new fm.e();
        e.a = -5;
        e.c = c;
        fm.b_2 b = new fm.b_2();
        // A default-valued message as the second element checks that empty entries in a repeated
        // field survive.
        b.c = new fm.c_2[] {c, new fm.c_2()};
        b.e = inner;
        fm.a_2 msg = new fm.a_2();
        msg.a = 300;
        // The same instance twice: both copies must be written and read back as separate equal
        // elements.
        msg.b = new fm.e[] {e, e};
        msg.c = new fm.b_2[] {b};

        fm.a_2 read = new fm.a_2().a(reader(write(msg)));

        assertEquals(msg, read);
        // read.b[1] is the second copy of e; its leaf array comes back as {"x", "yz"}, without the
        // null.
        assertArrayEquals(new String[] {"x", "yz"}, read.b[1].c.a.d);
    }

    @Test
    public void hwMessageRoundTrip() {
        hw.f f = new hw.f();
        f.a = 7;
        hw.a_2 a = new hw.a_2();
        a.b = -1L;
        // An empty byte array in the middle must keep its place between {1, 2} and {3}.
        a.c = new byte[][] {{1, 2}, {}, {3}};
        hw.e msg = new hw.e();
        msg.a = a;
        msg.c = new hw.a_2();
        msg.e = new hw.f[] {f, new hw.f()};

        hw.e read = new hw.e().a(reader(write(msg)));

        assertEquals(msg, read);
        // A negative long must come back exactly.
        assertEquals(-1L, read.a.b);
    }

    @Test
    public void io2MessageRoundTripKeepsDefaultsUnwritten() {
        io_2.d empty = new io_2.d();
        // A message with only default values writes zero bytes.
        assertEquals(0, write(empty).length);

        io_2.e entry = new io_2.e();
        entry.a = "k";
        io_2.a_2 n = new io_2.a_2();
        n.a = new String[] {"s"};
        n.c = new int[] {-2, 5};
        // 1L << 40 is beyond int range, so the long field must keep its high bits.
        n.e = new long[] {1L << 40};
        io_2.d msg = new io_2.d();
        msg.a = 1;
        msg.h = new io_2.e[] {entry, entry};
        msg.i = new byte[] {9};
        msg.n = n;
        msg.p = -7;
        msg.t = 2;
        msg.u = new int[] {1, 200};
        msg.s = "end";

        io_2.d read = new io_2.d().a(reader(write(msg)));

        assertEquals(msg, read);
        assertEquals(-7, read.p);
        // The clone must equal the parsed message while owning its own nested n, so the copy is
        // deep for that field.
        io_2.d copy = (io_2.d) read.clone();
        assertEquals(read, copy);
        assertNotSame(read.n, copy.n);
    }

    @Test
    public void packedFieldIsRead() {
        // Bytes are laid down by hand rather than by writing a message. Parsing must collect 1 and
        // 300 into u and the separately written value 1 into t.
        byte[] bytes = new byte[9];
        id out = new id(bytes, 0, bytes.length);
        out.j(162);
        out.j(3);
        out.j(1);
        out.j(300);
        out.a(19, 1);

        io_2.d read = new io_2.d().a(reader(bytes));

        assertArrayEquals(new int[] {1, 300}, read.u);
        assertEquals(1, read.t);
    }

    @Test
    public void unknownFieldIsSkippedAndKept() {
        fm.d msg = new fm.d();
        msg.c = "known";
        byte[] known = write(msg);
        // extra is the length handed to a second writer that starts right after the known bytes;
        // the call with the same arguments (99, "abc") then fills that region.
        int extra = id.b(99, "abc");
        byte[] bytes = Arrays.copyOf(known, known.length + extra);
        id out = new id(bytes, known.length, extra);
        out.a(99, "abc");

        fm.d read = new fm.d().a(reader(bytes));

        assertEquals("known", read.c);
        // The kept unknown data makes the parsed message unequal to the one that was written.
        assertFalse(msg.equals(read));
        // Rewriting the parsed message reproduces every byte, the appended field included.
        assertArrayEquals(bytes, write(read));
    }

    @Test
    public void rc4MatchesKnownVector() {
        Charset ascii = Charset.forName("US-ASCII");
        byte[] data = "Plaintext".getBytes(ascii);
        // The output must match the fixed bytes. A fresh instance built from the same key must
        // then turn it back into the original text.
        new ia("Key".getBytes(ascii)).a(data);
        assertArrayEquals(new byte[] {(byte) 0xBB, (byte) 0xF3, 0x16, (byte) 0xE8, (byte) 0xD9, 0x40, (byte) 0xAF,
                0x0A, (byte) 0xD3}, data);
        new ia("Key".getBytes(ascii)).a(data);
        assertEquals("Plaintext", new String(data, ascii));
    }
}
