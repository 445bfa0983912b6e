/*
 * Six message classes sit inside io_2, each with the same shape: a constructor that resets fields
 * through a reset method, a writer a(id), a size method a(), a tag-driven parser a(ic), a copy
 * method, and equals/hashCode. Class d is the outer record; it holds nested f, c_2, b_2 and a_2
 * values and an array of e entries, and each of its methods hands those members to the matching
 * method of their own class. The writer puts out only fields that differ from the reset defaults,
 * and the size method adds up exactly the same fields. The parser reads tags until a zero tag or
 * until the superclass a(input, tag) turns a tag down, appending repeated values to what is
 * already held. Tags follow the protocol buffer rule tag = field number × 8 + wire type.
 */
package com.google.android.gms.c;

import java.util.Arrays;

/**
 * io_2 declares no methods of its own; it only groups the six nested final classes, and d is the
 * only one of them that refers to the others.
 */
public interface io_2 {
    /**
     * Fields are numbered 1 through 24 with 5 unused, and the writer, size method and parser each
     * walk them. Nested members j, n, q and w and the h entries pass through to their own classes'
     * methods.
     */
    final class d extends ie implements Cloneable {
        public long a;
        public long b;
        public long c;
        public String d;
        public int e_3;
        public int f;
        public boolean g;
        /**
         * After b(), h is never null: it starts as the shared empty array from e.b(), and the
         * parser grows it by appending, so entries read earlier are kept.
         */
        public e[] h;
        public byte[] i;
        public b_2 j;
        public byte[] k;
        public String l;
        public String m;
        public a_2 n;
        public String o;
        /**
         * p defaults to 180000 rather than 0, and the writer and size method both compare against
         * 180000, so a value of 180000 is never written and comes back through the default.
         */
        public long p;
        public c_2 q;
        public byte[] r;
        public String s;
        /**
         * The parser only ever sets t to 0, 1 or 2; any other incoming value is dropped and t
         * keeps what it held.
         */
        public int t;
        /**
         * u is read either one element per tag (tag 160) or as a packed run (tag 162), but it is
         * always written one element per tag.
         */
        public int[] u;
        public long v;
        public f w;

        /**
         * Calls b() so that every field starts at the defaults that the writer and size method
         * skip.
         */
        public d() {
            b();
        }

        /**
         * Returns this so the reset can be chained. It leaves a reused instance in the same state
         * as a new one, which matters because the parser only overwrites fields present in the
         * input.
         */
        public d b() {
            a = 0L;
            b = 0L;
            c = 0L;
            d = "";
            e_3 = 0;
            f = 0;
            g = false;
            h = e.b();
            i = in.l;
            j = null;
            k = in.l;
            l = "";
            m = "";
            n = null;
            o = "";
            p = 180000L;
            q = null;
            r = in.l;
            s = "";
            t = 0;
            u = in.e;
            v = 0L;
            w = null;
            ag = null;
            ah = -1;
            return this;
        }

        @Override
        public void a(id output) throws id.a_2 {
            // i is the index for the u loop further down; it starts at 0 and is not used before
            // that loop.
            int i = 0;
            if (a != 0L) {
                output.b(1, a);
            }
            if (d != null && !d.equals("")) {
                output.a(2, d);
            }
            // Null slots in h are skipped, so an array [x, null, y] writes two field-3 records.
            if (h != null && h.length > 0) {
                for (int index = 0; index < h.length; index++) {
                    e entry = h[index];
                    if (entry != null) {
                        output.a(3, entry);
                    }
                }
            }
            // Byte fields are compared by content against in.l, the default from b(), so an array
            // with equal content is left out even when it is a different instance.
            if (!Arrays.equals(this.i, in.l)) {
                output.a(4, this.i);
            }
            if (!Arrays.equals(k, in.l)) {
                output.a(6, k);
            }
            if (n != null) {
                output.a(7, n);
            }
            if (l != null && !l.equals("")) {
                output.a(8, l);
            }
            if (j != null) {
                output.a(9, j);
            }
            if (g) {
                output.a(10, g);
            }
            if (e_3 != 0) {
                output.a(11, e_3);
            }
            if (f != 0) {
                output.a(12, f);
            }
            if (m != null && !m.equals("")) {
                output.a(13, m);
            }
            if (o != null && !o.equals("")) {
                output.a(14, o);
            }
            // p is written through output.d, while the other long fields use output.b. The size
            // method pairs this with id.h instead of id.f, and the parser reads it with input.l();
            // keep all three in step when changing the field.
            if (p != 180000L) {
                output.d(15, p);
            }
            if (q != null) {
                output.a(16, q);
            }
            if (b != 0L) {
                output.b(17, b);
            }
            if (!Arrays.equals(r, in.l)) {
                output.a(18, r);
            }
            if (t != 0) {
                output.a(19, t);
            }
            // Each element of u gets its own field-20 tag; the packed form that the parser also
            // accepts is never produced here.
            if (u != null && u.length > 0) {
                for (; i < u.length; i++) {
                    output.a(20, u[i]);
                }
            }
            if (c != 0L) {
                output.b(21, c);
            }
            if (v != 0L) {
                output.b(22, v);
            }
            if (w != null) {
                output.a(23, w);
            }
            if (s != null && !s.equals("")) {
                output.a(24, s);
            }
            super.a(output);
        }

        @Override
        protected int a() {
            int i = 0;
            int size = super.a();
            if (a != 0L) {
                size += id.f(1, a);
            }
            if (d != null && !d.equals("")) {
                size += id.b(2, d);
            }
            if (h != null && h.length > 0) {
                for (int index = 0; index < h.length; index++) {
                    e entry = h[index];
                    if (entry != null) {
                        size += id.c(3, entry);
                    }
                }
            }
            if (!Arrays.equals(this.i, in.l)) {
                size += id.b(4, this.i);
            }
            if (!Arrays.equals(k, in.l)) {
                size += id.b(6, k);
            }
            if (n != null) {
                size += id.c(7, n);
            }
            if (l != null && !l.equals("")) {
                size += id.b(8, l);
            }
            if (j != null) {
                size += id.c(9, j);
            }
            if (g) {
                size += id.b(10, g);
            }
            if (e_3 != 0) {
                size += id.b(11, e_3);
            }
            if (f != 0) {
                size += id.b(12, f);
            }
            if (m != null && !m.equals("")) {
                size += id.b(13, m);
            }
            if (o != null && !o.equals("")) {
                size += id.b(14, o);
            }
            if (p != 180000L) {
                size += id.h(15, p);
            }
            if (q != null) {
                size += id.c(16, q);
            }
            if (b != 0L) {
                size += id.f(17, b);
            }
            if (!Arrays.equals(r, in.l)) {
                size += id.b(18, r);
            }
            if (t != 0) {
                size += id.b(19, t);
            }
            if (u != null && u.length > 0) {
                // dataSize holds only the element bytes; the tag bytes are added once, from
                // u.length. The tag is 20 × 8 + 0 = 160, and a varint of 128 or more takes two
                // bytes, so three elements add 6 tag bytes.
                int dataSize = 0;
                for (; i < u.length; i++) {
                    dataSize += id.b(u[i]);
                }
                // the tag of field 20 takes two bytes per element
                size = size + dataSize + u.length * 2;
            }
            if (c != 0L) {
                size += id.f(21, c);
            }
            if (v != 0L) {
                size += id.f(22, v);
            }
            if (w != null) {
                size += id.c(23, w);
            }
            // Field 24 is added inside the return expression, so any field added after it must be
            // counted before this line.
            return s != null && !s.equals("") ? size + id.b(24, s) : size;
        }

        /**
         * Loops: fetch a tag with input.a(), dispatch on it, continue. For example, 18 = 2 × 8 + 2
         * is the string d, and 120 = 15 × 8 + 0 is p. Tag 0, or a tag the superclass rejects, ends
         * the loop and returns this. Fields absent from the input keep their current values, so
         * parse into a fresh or b()-reset instance.
         */
        public d a(ic input) {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    // A zero tag leaves the switch and reaches the return below the switch.
                    case 0:
                        break;
                    case 8:
                        a = input.f();
                        continue;
                    case 18:
                        d = input.j();
                        continue;
                    case 26:
                        {
                            // The new array is sized from the count given by in.a(input, 26) plus
                            // the entries already in h. For example, 2 existing entries and a
                            // count of 3 give 5 slots, and the first 2 are copied over.
                            int arrayLength = in.a(input, 26);
                            int i;
                            if (h == null) {
                                i = 0;
                            } else {
                                i = h.length;
                            }
                            e[] newEntries = new e[arrayLength + i];
                            if (i != 0) {
                                System.arraycopy(h, 0, newEntries, 0, i);
                            }
                            // Every slot but the last is followed by input.a(), the call the outer
                            // loop uses to fetch a tag, which moves between elements. The last
                            // slot is read without it, so the outer loop fetches the next tag
                            // itself. The last index is written without a check, so the code
                            // relies on the count being at least 1.
                            for (; i < newEntries.length - 1; i++) {
                                newEntries[i] = new e();
                                input.a(newEntries[i]);
                                input.a();
                            }
                            newEntries[i] = new e();
                            input.a(newEntries[i]);
                            h = newEntries;
                            continue;
                        }
                    case 34:
                        this.i = input.k();
                        continue;
                    case 50:
                        k = input.k();
                        continue;
                    // An existing n is handed to input.a again instead of a fresh instance, so a
                    // second tag 58 in the same input goes into the object already held; j, q and
                    // w are handled the same way.
                    case 58:
                        if (n == null) {
                            n = new a_2();
                        }
                        input.a(n);
                        continue;
                    case 66:
                        l = input.j();
                        continue;
                    case 74:
                        if (j == null) {
                            j = new b_2();
                        }
                        input.a(j);
                        continue;
                    case 80:
                        this.g = input.i();
                        continue;
                    case 88:
                        e_3 = input.g();
                        continue;
                    case 96:
                        f = input.g();
                        continue;
                    case 106:
                        m = input.j();
                        continue;
                    case 114:
                        o = input.j();
                        continue;
                    // Tag 120 is field 15 with wire type 0; this is the one field read through
                    // input.l().
                    case 120:
                        p = input.l();
                        continue;
                    case 130:
                        if (q == null) {
                            q = new c_2();
                        }
                        input.a(q);
                        continue;
                    case 136:
                        b = input.f();
                        continue;
                    case 146:
                        r = input.k();
                        continue;
                    // For example, a value of 5 is read and dropped, leaving t unchanged. The
                    // inner continue resumes the outer while loop, because continue does not apply
                    // to a switch.
                    case 152:
                        {
                            int value = input.g();
                            switch (value) {
                                case 0:
                                case 1:
                                case 2:
                                    t = value;
                                    continue;
                                default:
                                    continue;
                            }
                        }
                    // This is field 20 one element per tag, handled like h at tag 26 but storing
                    // ints from input.g(); it has the same need for a count of at least 1.
                    case 160:
                        {
                            int arrayLength = in.a(input, 160);
                            int i;
                            if (u == null) {
                                i = 0;
                            } else {
                                i = u.length;
                            }
                            int[] newValues = new int[arrayLength + i];
                            if (i != 0) {
                                System.arraycopy(u, 0, newValues, 0, i);
                            }
                            for (; i < newValues.length - 1; i++) {
                                newValues[i] = input.g();
                                input.a();
                            }
                            newValues[i] = input.g();
                            u = newValues;
                            continue;
                        }
                    // Tag 162 = 20 × 8 + 2 is the packed form of field 20, and it appends to the
                    // same u as tag 160. Input that mixes the two forms therefore keeps the values
                    // in arrival order.
                    case 162:
                        {
                            // packed values: count them first, then rewind and read them
                            int limit = input.c(input.m());
                            // startPos marks where the values begin. The counting loop reads
                            // values while input.q() is positive, then input.e(startPos) goes back
                            // there, so the second pass fills an array of exactly count plus the
                            // existing length.
                            int startPos = input.s();
                            int count = 0;
                            while (input.q() > 0) {
                                input.g();
                                count++;
                            }
                            input.e(startPos);
                            int i;
                            if (u == null) {
                                i = 0;
                            } else {
                                i = u.length;
                            }
                            int[] newValues = new int[count + i];
                            if (i != 0) {
                                System.arraycopy(u, 0, newValues, 0, i);
                            }
                            // There is no input.a() between values because a packed run carries no
                            // per-value tags; afterwards input.d receives the limit saved from
                            // input.c.
                            for (; i < newValues.length; i++) {
                                newValues[i] = input.g();
                            }
                            u = newValues;
                            input.d(limit);
                            continue;
                        }
                    case 168:
                        c = input.f();
                        continue;
                    case 176:
                        v = input.f();
                        continue;
                    case 186:
                        if (w == null) {
                            w = new f();
                        }
                        input.a(w);
                        continue;
                    case 194:
                        this.s = input.j();
                        continue;
                    // Other tags go to super.a(input, tag): true means parsing goes on, and false
                    // ends it with this returned.
                    default:
                        if (!super.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        @Override
        public ik b(ic input) {
            return a(input);
        }

        /**
         * Casts the object from super.d() to d and rethrows CloneNotSupportedException as
         * AssertionError. It then gives the copy its own clones of h's entries, of j, n, q and w,
         * and of a non-empty u, so changing those in the copy does not reach this object.
         */
        public d c() {
            d copy;
            try {
                copy = (d) super.d();
            } catch (CloneNotSupportedException ex) {
                throw new AssertionError(ex);
            }
            // Each non-null entry is cloned into a new array of the same length; null slots stay
            // null in the copy.
            if (h != null && h.length > 0) {
                copy.h = new e[h.length];
                for (int i = 0; i < h.length; i++) {
                    if (h[i] != null) {
                        copy.h[i] = (e) h[i].clone();
                    }
                }
            }
            if (j != null) {
                copy.j = (b_2) j.clone();
            }
            if (n != null) {
                copy.n = (a_2) n.clone();
            }
            if (q != null) {
                copy.q = (c_2) q.clone();
            }
            if (u != null && u.length > 0) {
                copy.u = (int[]) u.clone();
            }
            if (w != null) {
                copy.w = (f) w.clone();
            }
            return copy;
        }

        @Override
        public int hashCode() {
            int hash = ((((getClass().getName().hashCode() + 527) * 31 + (int) (a ^ a >>> 32)) * 31 + (int) (b ^ b >>> 32))
                    * 31 + (int) (c ^ c >>> 32)) * 31;
            hash = ((((d == null ? 0 : d.hashCode()) + hash) * 31 + e_3) * 31 + f) * 31;
            hash = ((((g ? 1231 : 1237) + hash) * 31 + ii.a(h)) * 31 + Arrays.hashCode(this.i)) * 31;
            hash = (((j == null ? 0 : j.hashCode()) + hash) * 31 + Arrays.hashCode(k)) * 31;
            hash = ((l == null ? 0 : l.hashCode()) + hash) * 31;
            hash = ((m == null ? 0 : m.hashCode()) + hash) * 31;
            hash = ((n == null ? 0 : n.hashCode()) + hash) * 31;
            hash = (((o == null ? 0 : o.hashCode()) + hash) * 31 + (int) (p ^ p >>> 32)) * 31;
            hash = (((q == null ? 0 : q.hashCode()) + hash) * 31 + Arrays.hashCode(r)) * 31;
            hash = (((((s == null ? 0 : s.hashCode()) + hash) * 31 + t) * 31 + ii.a(u)) * 31 + (int) (v ^ v >>> 32))
                    * 31;
            return ((w == null ? 0 : w.hashCode()) + hash) * 31 + (ag != null && !ag.b() ? ag.hashCode() : 0);
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o == this) {
                result = true;
            } else if (o instanceof d) {
                d other = (d) o;
                if (a == other.a && b == other.b && c == other.c && (d == null ? other.d == null : d.equals(other.d))
                        && e_3 == other.e_3
                        && f == other.f && g == other.g && ii.a(h, other.h) && Arrays.equals(i, other.i)
                        && (j == null ? other.j == null : j.equals(other.j)) && Arrays.equals(k, other.k)
                        && (l == null ? other.l == null : l.equals(other.l))
                        && (m == null ? other.m == null : m.equals(other.m))
                        && (n == null ? other.n == null : n.equals(other.n))
                        && (this.o == null ? other.o == null : this.o.equals(other.o)) && p == other.p
                        && (q == null ? other.q == null : q.equals(other.q)) && Arrays.equals(r, other.r)
                        && (s == null ? other.s == null : s.equals(other.s)) && t == other.t && ii.a(u, other.u)
                        && v == other.v
                        && (w == null ? other.w == null : w.equals(other.w))) {
                    if (ag != null && !ag.b()) {
                        result = ag.equals(other.ag);
                    } else if (other.ag == null || other.ag.b()) {
                        result = true;
                    }
                }
            }
            return result;
        }

        @Override
        public Object clone() {
            return c();
        }

        @Override
        public ie d() {
            return (d) clone();
        }

        @Override
        public ik e() {
            return (d) clone();
        }
    }

    /**
     * Holds two int fields whose parser keeps only listed values; d reaches it through w as field
     * 23.
     */
    final class f extends ie implements Cloneable {
        /**
         * The default for a is -1, not 0, so a stored 0 is written; the other field and most
         * fields elsewhere in the file are skipped at 0.
         */
        public int a;
        public int b;

        public f() {
            b();
        }

        public f b() {
            a = -1;
            b = 0;
            ag = null;
            ah = -1;
            return this;
        }

        @Override
        public void a(id output) throws id.a_2 {
            // This -1 test must match the one in a(); a = 0 produces a field-1 record.
            if (a != -1) {
                output.a(1, a);
            }
            if (b != 0) {
                output.a(2, b);
            }
            super.a(output);
        }

        @Override
        protected int a() {
            int size = super.a();
            if (a != -1) {
                size += id.b(1, a);
            }
            return b != 0 ? size + id.b(2, b) : size;
        }

        /**
         * Uses the same tag loop as d's parser, with tags 8 and 16 for fields 1 and 2, wire type
         * 0.
         */
        public f a(ic input) {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    case 8:
                        {
                            // Only -1 through 17 reach a; a value such as 18 or -2 is read,
                            // dropped, and leaves a unchanged.
                            int value = input.g();
                            switch (value) {
                                case -1:
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                case 16:
                                case 17:
                                    a = value;
                                    continue;
                                default:
                                    continue;
                            }
                        }
                    case 16:
                        {
                            // b accepts 0 through 16 and also 100; for example, 50 is read and
                            // dropped.
                            int value = input.g();
                            switch (value) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                case 16:
                                case 100:
                                    b = value;
                                    continue;
                                default:
                                    continue;
                            }
                        }
                    default:
                        if (!super.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        @Override
        public ik b(ic input) {
            return a(input);
        }

        /**
         * f holds only ints, so the object cast from super.d() is returned without further
         * copying.
         */
        public f c() {
            try {
                return (f) super.d();
            } catch (CloneNotSupportedException ex) {
                throw new AssertionError(ex);
            }
        }

        @Override
        public int hashCode() {
            // Folds a and b after the class name, then adds ag under the same rule equals uses.
            int hash = (((getClass().getName().hashCode() + 527) * 31 + a) * 31 + b) * 31;
            return (ag != null && !ag.b() ? ag.hashCode() : 0) + hash;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o == this) {
                result = true;
            } else if (o instanceof f) {
                f other = (f) o;
                if (a == other.a && b == other.b) {
                    if (ag != null && !ag.b()) {
                        result = ag.equals(other.ag);
                    } else if (other.ag == null || other.ag.b()) {
                        result = true;
                    }
                }
            }
            return result;
        }

        @Override
        public Object clone() {
            return c();
        }

        @Override
        public ie d() {
            return (f) clone();
        }

        @Override
        public ik e() {
            return (f) clone();
        }
    }

    /**
     * Holds a byte field, a string, a list of byte arrays and a flag. The field numbers do not
     * follow the member letters: a is 1, c is 2, d is 3, and b is 4.
     */
    final class c_2 extends ie implements Cloneable {
        public byte[] a;
        public String b;
        /**
         * Starts as in.k from b(); it is written one element per field-2 tag, and null elements
         * are skipped.
         */
        public byte[][] c;
        public boolean d;

        public c_2() {
            b();
        }

        public c_2 b() {
            a = in.l;
            b = "";
            c = in.k;
            d = false;
            ag = null;
            ah = -1;
            return this;
        }

        @Override
        public void a(id output) throws id.a_2 {
            if (!Arrays.equals(a, in.l)) {
                output.a(1, a);
            }
            if (c != null && c.length > 0) {
                for (int i = 0; i < c.length; i++) {
                    byte[] bytes = c[i];
                    if (bytes != null) {
                        output.a(2, bytes);
                    }
                }
            }
            if (d) {
                output.a(3, d);
            }
            if (b != null && !b.equals("")) {
                output.a(4, b);
            }
            super.a(output);
        }

        @Override
        protected int a() {
            int i = 0;
            int size = super.a();
            if (!Arrays.equals(a, in.l)) {
                size += id.b(1, a);
            }
            // Each non-null element adds id.c(bytes) plus one tag byte, since tag 18 (2 × 8 + 2)
            // is below 128. For example, {x, null, y} adds id.c(x) + id.c(y) + 2.
            if (c != null && c.length > 0) {
                int dataSize = 0;
                int count = 0;
                for (; i < c.length; i++) {
                    byte[] bytes = c[i];
                    if (bytes != null) {
                        count++;
                        dataSize += id.c(bytes);
                    }
                }
                size = size + dataSize + count * 1;
            }
            if (d) {
                size += id.b(3, d);
            }
            return b != null && !b.equals("") ? size + id.b(4, b) : size;
        }

        public c_2 a(ic input) {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    case 10:
                        a = input.k();
                        continue;
                    // Appends byte arrays to c with the same pattern as d's tag 26: the count from
                    // in.a plus the existing length, input.a() between elements, and a count of at
                    // least 1.
                    case 18:
                        {
                            int arrayLength = in.a(input, 18);
                            int i;
                            if (c == null) {
                                i = 0;
                            } else {
                                i = c.length;
                            }
                            byte[][] newChunks = new byte[arrayLength + i][];
                            if (i != 0) {
                                System.arraycopy(c, 0, newChunks, 0, i);
                            }
                            for (; i < newChunks.length - 1; i++) {
                                newChunks[i] = input.k();
                                input.a();
                            }
                            newChunks[i] = input.k();
                            c = newChunks;
                            continue;
                        }
                    case 24:
                        d = input.i();
                        continue;
                    case 34:
                        b = input.j();
                        continue;
                    default:
                        if (!super.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        @Override
        public ik b(ic input) {
            return a(input);
        }

        /**
         * After the cast and AssertionError wrapping, a non-empty c gets its own outer array in
         * the copy.
         */
        public c_2 c() {
            c_2 copy;
            try {
                copy = (c_2) super.d();
            } catch (CloneNotSupportedException ex) {
                throw new AssertionError(ex);
            }
            if (c != null && c.length > 0) {
                copy.c = (byte[][]) c.clone();
            }
            return copy;
        }

        @Override
        public int hashCode() {
            int hash = ((getClass().getName().hashCode() + 527) * 31 + Arrays.hashCode(a)) * 31;
            hash = (((b == null ? 0 : b.hashCode()) + hash) * 31 + ii.a(c)) * 31;
            return ((d ? 1231 : 1237) + hash) * 31 + (ag != null && !ag.b() ? ag.hashCode() : 0);
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o == this) {
                result = true;
            } else if (o instanceof c_2) {
                c_2 other = (c_2) o;
                if (Arrays.equals(a, other.a) && (b == null ? other.b == null : b.equals(other.b))
                        && ii.a(c, other.c) && d == other.d) {
                    if (ag != null && !ag.b()) {
                        result = ag.equals(other.ag);
                    } else if (other.ag == null || other.ag.b()) {
                        result = true;
                    }
                }
            }
            return result;
        }

        @Override
        public Object clone() {
            return c();
        }

        @Override
        public ie d() {
            return (c_2) clone();
        }

        @Override
        public ik e() {
            return (c_2) clone();
        }
    }

    /**
     * Holds one int and two strings as fields 1 to 3; d reaches it through j as field 9.
     */
    final class b_2 extends ie implements Cloneable {
        public int a;
        public String b;
        public String c;

        public b_2() {
            b();
        }

        public b_2 b() {
            a = 0;
            b = "";
            c = "";
            ag = null;
            ah = -1;
            return this;
        }

        @Override
        public void a(id output) throws id.a_2 {
            // 0 and the empty string are the defaults from b(), so those values are never written
            // and come back as defaults.
            if (a != 0) {
                output.a(1, a);
            }
            if (b != null && !b.equals("")) {
                output.a(2, b);
            }
            if (c != null && !c.equals("")) {
                output.a(3, c);
            }
            super.a(output);
        }

        @Override
        protected int a() {
            int size = super.a();
            if (a != 0) {
                size += id.b(1, a);
            }
            if (b != null && !b.equals("")) {
                size += id.b(2, b);
            }
            return c != null && !c.equals("") ? size + id.b(3, c) : size;
        }

        /**
         * Tags 8, 18 and 26 map to fields 1, 2 and 3; a repeated tag overwrites the earlier value.
         */
        public b_2 a(ic input) {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    case 8:
                        a = input.g();
                        continue;
                    case 18:
                        b = input.j();
                        continue;
                    case 26:
                        c = input.j();
                        continue;
                    default:
                        if (!super.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        @Override
        public ik b(ic input) {
            return a(input);
        }

        /**
         * Every field is an int or a String, so the object from super.d() needs no deeper copying.
         */
        public b_2 c() {
            try {
                return (b_2) super.d();
            } catch (CloneNotSupportedException ex) {
                throw new AssertionError(ex);
            }
        }

        @Override
        public int hashCode() {
            int hash = ((getClass().getName().hashCode() + 527) * 31 + a) * 31;
            hash = ((b == null ? 0 : b.hashCode()) + hash) * 31;
            return ((c == null ? 0 : c.hashCode()) + hash) * 31 + (ag != null && !ag.b() ? ag.hashCode() : 0);
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o == this) {
                result = true;
            } else if (o instanceof b_2) {
                b_2 other = (b_2) o;
                // Strings are compared with equals, and null matches only null, so a null b and an
                // empty b differ here even though the writer treats both alike.
                if (a == other.a && (b == null ? other.b == null : b.equals(other.b))
                        && (c == null ? other.c == null : c.equals(other.c))) {
                    if (ag != null && !ag.b()) {
                        result = ag.equals(other.ag);
                    } else if (other.ag == null || other.ag.b()) {
                        result = true;
                    }
                }
            }
            return result;
        }

        @Override
        public Object clone() {
            return c();
        }

        @Override
        public ie d() {
            return (b_2) clone();
        }

        @Override
        public ik e() {
            return (b_2) clone();
        }
    }

    /**
     * Holds five repeated fields: strings 1 and 2, ints 3, and longs 4 and 5. All are written one
     * element per tag, while the parser also accepts packed runs for 3, 4 and 5.
     */
    final class a_2 extends ie implements Cloneable {
        public String[] a;
        public String[] b;
        public int[] c;
        public long[] d;
        public long[] e;

        public a_2() {
            b();
        }

        public a_2 b() {
            a = in.j;
            b = in.j;
            c = in.e;
            d = in.f;
            e = in.f;
            ag = null;
            ah = -1;
            return this;
        }

        @Override
        public void a(id output) throws id.a_2 {
            // i serves only the field-5 loop at the end.
            int i = 0;
            if (a != null && a.length > 0) {
                for (int index = 0; index < a.length; index++) {
                    String value = a[index];
                    if (value != null) {
                        output.a(1, value);
                    }
                }
            }
            if (b != null && b.length > 0) {
                for (int index = 0; index < b.length; index++) {
                    String value = b[index];
                    if (value != null) {
                        output.a(2, value);
                    }
                }
            }
            // Number elements need no null check, unlike the string loops above; d and e go out
            // through output.b.
            if (c != null && c.length > 0) {
                for (int index = 0; index < c.length; index++) {
                    output.a(3, c[index]);
                }
            }
            if (d != null && d.length > 0) {
                for (int index = 0; index < d.length; index++) {
                    output.b(4, d[index]);
                }
            }
            if (e != null && e.length > 0) {
                for (; i < e.length; i++) {
                    output.b(5, e[i]);
                }
            }
            super.a(output);
        }

        @Override
        protected int a() {
            int i = 0;
            int size = super.a();
            // Each non-null string adds id.b(value) plus one tag byte (tag 10 or 18, both below
            // 128). Null entries add nothing, which matches the write loop that skips them.
            if (a != null && a.length > 0) {
                int dataSize = 0;
                int count = 0;
                for (int index = 0; index < a.length; index++) {
                    String value = a[index];
                    if (value != null) {
                        count++;
                        dataSize += id.b(value);
                    }
                }
                size = size + dataSize + count * 1;
            }
            if (b != null && b.length > 0) {
                int dataSize = 0;
                int count = 0;
                for (int index = 0; index < b.length; index++) {
                    String value = b[index];
                    if (value != null) {
                        count++;
                        dataSize += id.b(value);
                    }
                }
                size = size + dataSize + count * 1;
            }
            // Tags 24, 32 and 40 are all below 128, so every element adds one tag byte besides its
            // value size from id.b or id.f.
            if (c != null && c.length > 0) {
                int dataSize = 0;
                for (int index = 0; index < c.length; index++) {
                    dataSize += id.b(c[index]);
                }
                size = size + dataSize + c.length * 1;
            }
            if (d != null && d.length > 0) {
                int dataSize = 0;
                for (int index = 0; index < d.length; index++) {
                    dataSize += id.f(d[index]);
                }
                size = size + dataSize + d.length * 1;
            }
            if (e != null && e.length > 0) {
                int dataSize = 0;
                for (; i < e.length; i++) {
                    dataSize += id.f(e[i]);
                }
                size = size + dataSize + e.length * 1;
            }
            return size;
        }

        /**
         * Each numeric field has two tags: the per-element form (24, 32, 40) and the packed form
         * (26, 34, 42), one wire type apart. For example, 26 = 3 × 8 + 2 is packed field 3.
         */
        public a_2 a(ic input) {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    case 10:
                        {
                            // The per-element append needs a count of at least 1 from in.a, as the
                            // last slot is written without a check.
                            int arrayLength = in.a(input, 10);
                            int i;
                            if (a == null) {
                                i = 0;
                            } else {
                                i = a.length;
                            }
                            String[] newValues = new String[arrayLength + i];
                            if (i != 0) {
                                System.arraycopy(a, 0, newValues, 0, i);
                            }
                            for (; i < newValues.length - 1; i++) {
                                newValues[i] = input.j();
                                input.a();
                            }
                            newValues[i] = input.j();
                            a = newValues;
                            continue;
                        }
                    case 18:
                        {
                            int arrayLength = in.a(input, 18);
                            int i;
                            if (b == null) {
                                i = 0;
                            } else {
                                i = b.length;
                            }
                            String[] newValues = new String[arrayLength + i];
                            if (i != 0) {
                                System.arraycopy(b, 0, newValues, 0, i);
                            }
                            for (; i < newValues.length - 1; i++) {
                                newValues[i] = input.j();
                                input.a();
                            }
                            newValues[i] = input.j();
                            b = newValues;
                            continue;
                        }
                    case 24:
                        {
                            int arrayLength = in.a(input, 24);
                            int i;
                            if (c == null) {
                                i = 0;
                            } else {
                                i = c.length;
                            }
                            int[] newValues = new int[arrayLength + i];
                            if (i != 0) {
                                System.arraycopy(c, 0, newValues, 0, i);
                            }
                            for (; i < newValues.length - 1; i++) {
                                newValues[i] = input.g();
                                input.a();
                            }
                            newValues[i] = input.g();
                            c = newValues;
                            continue;
                        }
                    // Packed field 3 appends to the same c as tag 24, so mixing the forms keeps
                    // arrival order; the counting pass and the rewind to startPos size the array
                    // exactly.
                    case 26:
                        {
                            // packed values: count them first, then rewind and read them
                            int limit = input.c(input.m());
                            int startPos = input.s();
                            int count = 0;
                            while (input.q() > 0) {
                                input.g();
                                count++;
                            }
                            input.e(startPos);
                            int i;
                            if (c == null) {
                                i = 0;
                            } else {
                                i = c.length;
                            }
                            int[] newValues = new int[count + i];
                            if (i != 0) {
                                System.arraycopy(c, 0, newValues, 0, i);
                            }
                            for (; i < newValues.length; i++) {
                                newValues[i] = input.g();
                            }
                            c = newValues;
                            input.d(limit);
                            continue;
                        }
                    case 32:
                        {
                            int arrayLength = in.a(input, 32);
                            int i;
                            if (d == null) {
                                i = 0;
                            } else {
                                i = d.length;
                            }
                            long[] newValues = new long[arrayLength + i];
                            if (i != 0) {
                                System.arraycopy(d, 0, newValues, 0, i);
                            }
                            for (; i < newValues.length - 1; i++) {
                                newValues[i] = input.f();
                                input.a();
                            }
                            newValues[i] = input.f();
                            d = newValues;
                            continue;
                        }
                    // Packed form of d: values are counted and then read with input.f(), as at tag
                    // 32, and the saved limit is passed back to input.d.
                    case 34:
                        {
                            int limit = input.c(input.m());
                            int startPos = input.s();
                            int count = 0;
                            while (input.q() > 0) {
                                input.f();
                                count++;
                            }
                            input.e(startPos);
                            int i;
                            if (d == null) {
                                i = 0;
                            } else {
                                i = d.length;
                            }
                            long[] newValues = new long[count + i];
                            if (i != 0) {
                                System.arraycopy(d, 0, newValues, 0, i);
                            }
                            for (; i < newValues.length; i++) {
                                newValues[i] = input.f();
                            }
                            d = newValues;
                            input.d(limit);
                            continue;
                        }
                    case 40:
                        {
                            int arrayLength = in.a(input, 40);
                            int i;
                            if (e == null) {
                                i = 0;
                            } else {
                                i = e.length;
                            }
                            long[] newValues = new long[arrayLength + i];
                            if (i != 0) {
                                System.arraycopy(e, 0, newValues, 0, i);
                            }
                            for (; i < newValues.length - 1; i++) {
                                newValues[i] = input.f();
                                input.a();
                            }
                            newValues[i] = input.f();
                            e = newValues;
                            continue;
                        }
                    // Packed form of e, with the same count, rewind and reread steps as tag 34.
                    case 42:
                        {
                            int limit = input.c(input.m());
                            int startPos = input.s();
                            int count = 0;
                            while (input.q() > 0) {
                                input.f();
                                count++;
                            }
                            input.e(startPos);
                            int i;
                            if (e == null) {
                                i = 0;
                            } else {
                                i = e.length;
                            }
                            long[] newValues = new long[count + i];
                            if (i != 0) {
                                System.arraycopy(e, 0, newValues, 0, i);
                            }
                            for (; i < newValues.length; i++) {
                                newValues[i] = input.f();
                            }
                            e = newValues;
                            input.d(limit);
                            continue;
                        }
                    default:
                        if (!super.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        @Override
        public ik b(ic input) {
            return a(input);
        }

        /**
         * Each non-empty array gets its own clone in the copy, so later element writes do not
         * reach this object.
         */
        public a_2 c() {
            a_2 copy;
            try {
                copy = (a_2) super.d();
            } catch (CloneNotSupportedException ex) {
                throw new AssertionError(ex);
            }
            if (a != null && a.length > 0) {
                copy.a = (String[]) a.clone();
            }
            if (b != null && b.length > 0) {
                copy.b = (String[]) b.clone();
            }
            if (c != null && c.length > 0) {
                copy.c = (int[]) c.clone();
            }
            if (d != null && d.length > 0) {
                copy.d = (long[]) d.clone();
            }
            if (e != null && e.length > 0) {
                copy.e = (long[]) e.clone();
            }
            return copy;
        }

        @Override
        public int hashCode() {
            // Each array is hashed through ii.a in field order a through e after the class name;
            // ag is added last under the equals rule.
            int hash = ((((((getClass().getName().hashCode() + 527) * 31 + ii.a(a)) * 31 + ii.a(b)) * 31 + ii.a(c)) * 31
                    + ii.a(d)) * 31 + ii.a(e)) * 31;
            return (ag != null && !ag.b() ? ag.hashCode() : 0) + hash;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o == this) {
                result = true;
            } else if (o instanceof a_2) {
                a_2 other = (a_2) o;
                if (ii.a(a, other.a) && ii.a(b, other.b) && ii.a(c, other.c) && ii.a(d, other.d)
                        && ii.a(e, other.e)) {
                    if (ag != null && !ag.b()) {
                        result = ag.equals(other.ag);
                    } else if (other.ag == null || other.ag.b()) {
                        result = true;
                    }
                }
            }
            return result;
        }

        @Override
        public Object clone() {
            return c();
        }

        @Override
        public ie d() {
            return (a_2) clone();
        }

        @Override
        public ik e() {
            return (a_2) clone();
        }
    }

    /**
     * Holds two strings, fields 1 and 2, and serves as the element type of d.h. Its reset method
     * is c(), its copy method is h(), and static b() returns the shared empty array, whereas the
     * sibling classes reset with b() and copy with c().
     */
    final class e extends ie implements Cloneable {
        public String a;
        public String b;
        /**
         * Holds the shared zero-length array returned by b(). It is volatile so that the unlocked
         * first check in b() sees a fully published array.
         */
        private static volatile e[] c;

        /**
         * Resets through c(), because b() is the static array getter in this class.
         */
        public e() {
            c();
        }

        public e c() {
            a = "";
            b = "";
            ag = null;
            ah = -1;
            return this;
        }

        @Override
        public void a(id output) throws id.a_2 {
            if (a != null && !a.equals("")) {
                output.a(1, a);
            }
            if (b != null && !b.equals("")) {
                output.a(2, b);
            }
            super.a(output);
        }

        @Override
        protected int a() {
            int size = super.a();
            if (a != null && !a.equals("")) {
                size += id.b(1, a);
            }
            return b != null && !b.equals("") ? size + id.b(2, b) : size;
        }

        /**
         * Tags 10 and 18 map to a and b; a repeated tag overwrites the earlier string.
         */
        public e a(ic input) {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    case 10:
                        a = input.j();
                        continue;
                    case 18:
                        b = input.j();
                        continue;
                    default:
                        if (!super.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        @Override
        public ik b(ic input) {
            return a(input);
        }

        // Shared empty array, created lazily once.
        public static e[] b() {
            // The outer check skips the lock once c is set, and the inner check, under the lock on
            // ii.c, stops two threads that both saw null from each making an array. Every d.b()
            // call therefore gets this one instance for h.
            if (c == null) {
                synchronized (ii.c) {
                    if (c == null) {
                        c = new e[0];
                    }
                }
            }
            return c;
        }

        @Override
        public Object clone() {
            return h();
        }

        @Override
        public ie d() {
            return (e) clone();
        }

        @Override
        public ik e() {
            return (e) clone();
        }

        /**
         * Casts super.d() to e and rethrows CloneNotSupportedException as AssertionError; the two
         * strings need no deeper copy.
         */
        public e h() {
            try {
                return (e) super.d();
            } catch (CloneNotSupportedException ex) {
                throw new AssertionError(ex);
            }
        }

        @Override
        public int hashCode() {
            // Folds the class name, then a and b with null taken as 0, then ag under the same rule
            // equals uses.
            int hash = (getClass().getName().hashCode() + 527) * 31;
            hash = ((a == null ? 0 : a.hashCode()) + hash) * 31;
            return ((b == null ? 0 : b.hashCode()) + hash) * 31 + (ag != null && !ag.b() ? ag.hashCode() : 0);
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o == this) {
                result = true;
            } else if (o instanceof e) {
                e other = (e) o;
                if ((a == null ? other.a == null : a.equals(other.a))
                        && (b == null ? other.b == null : b.equals(other.b))) {
                    if (ag != null && !ag.b()) {
                        result = ag.equals(other.ag);
                    } else if (other.ag == null || other.ag.b()) {
                        result = true;
                    }
                }
            }
            return result;
        }
    }
}
