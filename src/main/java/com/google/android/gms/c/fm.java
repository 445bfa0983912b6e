/*
 * Defines six linked record types that each write their set fields by field number to an id output
 * and read them back from an ic input. Keys follow the protocol buffer layout, field number times
 * eight plus wire type. Each type follows the same cycle: a reset method clears the fields, a(id)
 * writes them, a() sums their size, and a(ic) parses keys until one ends the loop. a_2 sits at the
 * top, holding arrays of e and b_2; b_2 holds c_2 entries and a d; c_2 holds an f and a d; e holds
 * one c_2. Null marks a field as unset, so writing, sizing, equality and hashing all skip it.
 */
package com.google.android.gms.c;

public interface fm {
    /**
     * Five optional fields under field numbers 1 to 5. Field 1 is limited to 0 through 4 when
     * parsed; the others take whatever value is read.
     */
    public static final class d extends ie<d> {
        public String e;
        public Integer a;
        public String c;
        public String d;
        public Boolean b;

        /**
         * Starts from the same cleared state that b() produces, so a new object and a reset one
         * cannot differ.
         */
        public d() {
            b();
        }

        /**
         * Clears all five fields and the inherited ag, and sets ah to -1. Returns this so a reset
         * can be chained into a parse or a write.
         */
        public d b() {
            a = null;
            b = null;
            c = null;
            d = null;
            e = null;
            ag = null;
            ah = -1;
            return this;
        }

        /**
         * Writes only non-null fields, in ascending field-number order. super.a(output) runs last,
         * so whatever the base type writes comes after the known fields.
         */
        @Override
        public void a(id output) throws id.a_2 {
            if (a != null) {
                output.a(1, a.intValue());
            }
            if (b != null) {
                output.a(2, b.booleanValue());
            }
            if (c != null) {
                output.a(3, c);
            }
            if (d != null) {
                output.a(4, d);
            }
            if (e != null) {
                output.a(5, e);
            }
            super.a(output);
        }

        /**
         * Must count exactly the fields a(id) writes, under the same numbers. If the two disagree,
         * the computed size no longer matches the written output.
         */
        @Override
        protected int a() {
            int size = super.a();
            if (a != null) {
                size += id.b(1, a.intValue());
            }
            if (b != null) {
                size += id.b(2, b.booleanValue());
            }
            if (c != null) {
                size += id.b(3, c);
            }
            if (d != null) {
                size += id.b(4, d);
            }
            if (e != null) {
                size += id.b(5, e);
            }
            return size;
        }

        /**
         * Keys decode as field number times eight plus wire type: 8 and 16 are fields 1 and 2 as
         * varints; 26, 34 and 42 are fields 3 to 5 as length-delimited strings. A repeated scalar
         * key overwrites the earlier value, so the last one wins. Fields whose keys never appear
         * keep the values they had before the call.
         */
        public d a(ic input) {
            int actual;
            while (true) {
                actual = input.a();
                switch (actual) {
                    default:
                        // Any other key goes to the inherited a(input, actual). A false result
                        // stops parsing and returns this; true loops back for the next key.
                        if (!a(input, actual)) {
                            return this;
                        } else {
                            break;
                        }
                    case 0:
                        return this;
                    case 8:
                        // The value read here replaces the key held in actual, which does no harm
                        // because the outer case breaks right after. For example, 3 stores Integer
                        // 3, while 9 leaves a as it was, still null on a fresh object.
                        actual = input.g();
                        // values outside the known range are ignored
                        switch (actual) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                a = Integer.valueOf(actual);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 16:
                        b = Boolean.valueOf(input.i());
                        break;
                    case 26:
                        c = input.j();
                        break;
                    case 34:
                        d = input.j();
                        break;
                    case 42:
                        e = input.j();
                        break;
                }
            }
        }

        /**
         * Gives callers that know only the ik return type the same parse as the typed a(ic).
         */
        @Override
        public ik b(ic input) {
            return a(input);
        }

        /**
         * Two fields match when both are null or both are equal. ag counts as absent when it is
         * null or its b() returns true, so an object with a null ag equals one whose ag reports
         * b() as true.
         */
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
            if (e == null) {
                if (other.e != null) {
                    return false;
                }
            } else if (!e.equals(other.e)) {
                return false;
            }
            if (ag == null || ag.b()) {
                return other.ag == null || other.ag.b();
            } else {
                return ag.equals(other.ag);
            }
        }

        /**
         * Starts from the class name's hash plus 527 times 31, then adds each field's hash (0 when
         * null) and multiplies by 31. a.intValue() gives the same number as Integer.hashCode. ag
         * adds its hash only in the case where equals compares it, which keeps equal objects'
         * hashes equal.
         */
        @Override
        public int hashCode() {
            int hashCode;
            int hashCode2;
            int hashCode3;
            int hashCode4;
            int hashCode5;
            int i = 0;
            int hashCode7 = (getClass().getName().hashCode() + 527) * 31;
            if (a == null) {
                hashCode = 0;
            } else {
                hashCode = a.intValue();
            }
            hashCode7 = (hashCode7 + hashCode) * 31;
            if (b == null) {
                hashCode2 = 0;
            } else {
                hashCode2 = b.hashCode();
            }
            hashCode7 = (hashCode7 + hashCode2) * 31;
            if (c == null) {
                hashCode3 = 0;
            } else {
                hashCode3 = c.hashCode();
            }
            hashCode7 = (hashCode7 + hashCode3) * 31;
            if (d == null) {
                hashCode4 = 0;
            } else {
                hashCode4 = d.hashCode();
            }
            hashCode7 = (hashCode7 + hashCode4) * 31;
            if (e == null) {
                hashCode5 = 0;
            } else {
                hashCode5 = e.hashCode();
            }
            hashCode7 = (hashCode7 + hashCode5) * 31;
            if (ag != null && !ag.b()) {
                i = ag.hashCode();
            }
            return hashCode7 + i;
        }
    }

    /**
     * Holds an int at field 1, a string at field 2 and a nested c_2 at field 3. a_2 stores these
     * in an array under its field 2.
     */
    public static final class e extends ie<e> {
        /**
         * Lazily created zero-length array, shared by every caller of b().
         */
        private static volatile e[] d;
        public String b;
        public Integer a;
        public c_2 c;

        public e() {
            c();
        }

        /**
         * Double-checked creation under the ii.c lock. Because the field is volatile, a thread
         * that sees it non-null also sees the finished array. Every call after the first returns
         * the same instance, and since its length is zero, sharing it cannot leak writes between
         * owners.
         */
        public static e[] b() {
            if (d == null) {
                synchronized (ii.c) {
                    if (d == null) {
                        d = new e[0];
                    }
                }
            }
            return d;
        }

        /**
         * Resets all three fields plus ag and ah. The nested c is dropped, not cleared, so a later
         * parse builds a fresh c_2.
         */
        public e c() {
            a = null;
            b = null;
            c = null;
            ag = null;
            ah = -1;
            return this;
        }

        /**
         * The nested c goes to output under field 3 after the two scalars, and super.a(output)
         * closes the write as in the other types.
         */
        @Override
        public void a(id output) throws id.a_2 {
            if (a != null) {
                output.a(1, a.intValue());
            }
            if (b != null) {
                output.a(2, b);
            }
            if (c != null) {
                output.a(3, c);
            }
            super.a(output);
        }

        /**
         * Scalars are counted with id.b and the nested c_2 with id.c, the same split the other
         * types use for nested records.
         */
        @Override
        protected int a() {
            int size = super.a();
            if (a != null) {
                size += id.b(1, a.intValue());
            }
            if (b != null) {
                size += id.b(2, b);
            }
            if (c != null) {
                size += id.c(3, c);
            }
            return size;
        }

        /**
         * Unlike d and f, field 1 is stored with no range check, so any value from input.g() is
         * kept.
         */
        public e a(ic input) {
            int actual;
            while (true) {
                actual = input.a();
                switch (actual) {
                    default:
                        if (!a(input, actual)) {
                            return this;
                        } else {
                            break;
                        }
                    case 0:
                        return this;
                    case 8:
                        a = Integer.valueOf(input.g());
                        break;
                    case 18:
                        b = input.j();
                        break;
                    case 26:
                        // An existing c is reused, so a second field-3 entry merges into the same
                        // object instead of replacing it. A new c_2 is created only when none
                        // exists yet.
                        if (c == null) {
                            c = new c_2();
                        }
                        input.a(c);
                        break;
                }
            }
        }

        @Override
        public ik b(ic input) {
            return a(input);
        }

        /**
         * Comparing c calls c_2.equals, so equality descends through c_2 into its own f and d.
         */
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
            if (ag == null || ag.b()) {
                return other.ag == null || other.ag.b();
            } else {
                return ag.equals(other.ag);
            }
        }

        /**
         * Same 31-multiplier chain as d. The nested c contributes through c_2.hashCode, which in
         * turn folds in its f and d.
         */
        @Override
        public int hashCode() {
            int hashCode;
            int hashCode2;
            int hashCode3;
            int i = 0;
            int hashCode4 = (getClass().getName().hashCode() + 527) * 31;
            if (a == null) {
                hashCode = 0;
            } else {
                hashCode = a.hashCode();
            }
            hashCode4 = (hashCode4 + hashCode) * 31;
            if (b == null) {
                hashCode2 = 0;
            } else {
                hashCode2 = b.hashCode();
            }
            hashCode4 = (hashCode4 + hashCode2) * 31;
            if (c == null) {
                hashCode3 = 0;
            } else {
                hashCode3 = c.hashCode();
            }
            hashCode4 = (hashCode4 + hashCode3) * 31;
            if (!(ag == null || ag.b())) {
                i = ag.hashCode();
            }
            return hashCode4 + i;
        }
    }

    /**
     * Holds field 1 as an int limited to 0 through 6, a string at 2, a boolean at 3 and any number
     * of strings at 4.
     */
    public static final class f extends ie<f> {
        public Integer a;
        public String b;
        public Boolean c;
        public String[] d;

        public f() {
            b();
        }

        /**
         * Unlike the other fields, d is reset to in.j, not null. The write and size methods also
         * accept a null or empty d and emit nothing for it.
         */
        public f b() {
            a = null;
            b = null;
            c = null;
            d = in.j;
            ag = null;
            ah = -1;
            return this;
        }

        @Override
        public void a(id output) throws id.a_2 {
            if (a != null) {
                output.a(1, a.intValue());
            }
            if (b != null) {
                output.a(2, b);
            }
            if (c != null) {
                output.a(3, c.booleanValue());
            }
            // Each non-null element becomes its own field-4 entry in array order. Null elements
            // are skipped, so they do not survive a write and re-parse.
            if (d != null && d.length > 0) {
                for (String element : d) {
                    if (element != null) {
                        output.a(4, element);
                    }
                }
            }
            super.a(output);
        }

        @Override
        protected int a() {
            int size = super.a();
            if (a != null) {
                size += id.b(1, a.intValue());
            }
            if (b != null) {
                size += id.b(2, b);
            }
            if (c != null) {
                size += id.b(3, c.booleanValue());
            }
            // With no elements, the loop below is skipped and only the scalar sizes count.
            if (d == null || d.length <= 0) {
                return size;
            }
            int dataCount = 0;
            int dataSize = 0;
            for (String element : d) {
                if (element != null) {
                    dataCount++;
                    dataSize += id.b(element);
                }
            }
            // For d = {"x", null, "yz"}, dataCount is 2 and the sum is id.b("x") + id.b("yz") + 2.
            // The added 1 per element goes alongside id.b(element), which, unlike id.b(2, b),
            // takes no field number.
            return (size + dataSize) + (dataCount * 1);
        }

        /**
         * Parses the same way as d.a(ic), but field 1 accepts 0 through 6 and field 3 arrives
         * under key 24.
         */
        public f a(ic input) {
            while (true) {
                int actual = input.a();
                switch (actual) {
                    case 0:
                        return this;
                    case 8:
                        actual = input.g();
                        // values outside the known range are ignored
                        switch (actual) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                a = Integer.valueOf(actual);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 18:
                        b = input.j();
                        break;
                    case 24:
                        c = Boolean.valueOf(input.i());
                        break;
                    case 34:
                        // in.a(input, 34) gives the element count. The array grows by that count
                        // and the old elements are copied first, so repeated field-4 runs append.
                        // With d of length 2 and a count of 3, newArray has length 5 and slots 2,
                        // 3 and 4 are read.
                        int arrayLength = in.a(input, 34);
                        int i = d == null ? 0 : d.length;
                        String[] newArray = new String[(arrayLength + i)];
                        if (i != 0) {
                            System.arraycopy(d, 0, newArray, 0, i);
                        }
                        // input.a() runs after each element except the last, moving past the key
                        // in front of the next element. The key after the last element is left for
                        // the outer loop to read.
                        while (true) {
                            int i2 = i;
                            if (i2 >= newArray.length - 1) {
                                newArray[i2] = input.j();
                                d = newArray;
                                break;
                            }
                            newArray[i2] = input.j();
                            input.a();
                            i = i2 + 1;
                        }
                        break;
                    // Unknown keys are handled as in d; only the place of the default label
                    // differs.
                    default:
                        if (!a(input, actual)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public ik b(ic input) {
            return a(input);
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
            // The string arrays are compared through ii.a, not with equals, which on arrays only
            // checks identity.
            if (!ii.a(d, other.d)) {
                return false;
            }
            if (ag == null || ag.b()) {
                return other.ag == null || other.ag.b();
            } else {
                return ag.equals(other.ag);
            }
        }

        @Override
        public int hashCode() {
            int hashCode;
            int hashCode2;
            int hashCode3;
            int i = 0;
            int hashCode4 = (getClass().getName().hashCode() + 527) * 31;
            if (a == null) {
                hashCode = 0;
            } else {
                hashCode = a.intValue();
            }
            hashCode4 = (hashCode4 + hashCode) * 31;
            if (b == null) {
                hashCode2 = 0;
            } else {
                hashCode2 = b.hashCode();
            }
            hashCode4 = (hashCode4 + hashCode2) * 31;
            if (c == null) {
                hashCode3 = 0;
            } else {
                hashCode3 = c.hashCode();
            }
            // ii.a(d) stands where a field hash would go. It must agree with ii.a(d, other.d) in
            // equals, so equal objects still hash alike.
            hashCode4 = (((hashCode4 + hashCode3) * 31) + ii.a(d)) * 31;
            if (!(ag == null || ag.b())) {
                i = ag.hashCode();
            }
            return hashCode4 + i;
        }
    }

    /**
     * Holds an int at 1, a string at 2, repeated c_2 at 3, a boolean at 4 and a nested d at 5. a_2
     * keeps an array of these under its field 3.
     */
    public static final class b_2 extends ie<b_2> {
        private static volatile b_2[] f;
        public c_2[] c;
        public Integer a;
        public String b;
        public Boolean d;
        public d e;

        public b_2() {
            c();
        }

        public static b_2[] b() {
            if (f == null) {
                synchronized (ii.c) {
                    if (f == null) {
                        f = new b_2[0];
                    }
                }
            }
            return f;
        }

        /**
         * c becomes the shared zero-length array from c_2.b(), so it is not null after a reset.
         * The write and size loops still guard against null in case c is assigned directly.
         */
        public b_2 c() {
            a = null;
            b = null;
            c = c_2.b();
            d = null;
            e = null;
            ag = null;
            ah = -1;
            return this;
        }

        /**
         * Writes fields 1 to 5 in order; the repeated c_2 entries sit between the string and the
         * boolean, each as its own field-3 entry.
         */
        @Override
        public void a(id output) throws id.a_2 {
            if (a != null) {
                output.a(1, a.intValue());
            }
            if (b != null) {
                output.a(2, b);
            }
            if (c != null && c.length > 0) {
                for (c_2 element : c) {
                    if (element != null) {
                        output.a(3, element);
                    }
                }
            }
            if (d != null) {
                output.a(4, d.booleanValue());
            }
            if (e != null) {
                output.a(5, e);
            }
            super.a(output);
        }

        /**
         * The early return when e is set gives the same total as adding it and falling through.
         */
        @Override
        protected int a() {
            int size = super.a();
            if (a != null) {
                size += id.b(1, a.intValue());
            }
            if (b != null) {
                size += id.b(2, b);
            }
            if (c != null && c.length > 0) {
                for (c_2 element : c) {
                    if (element != null) {
                        size += id.c(3, element);
                    }
                }
            }
            if (d != null) {
                size += id.b(4, d.booleanValue());
            }
            if (e != null) {
                return size + id.c(5, e);
            }
            return size;
        }

        /**
         * Keys 8, 18, 32 and 42 are fields 1, 2, 4 and 5; key 26 starts a run of repeated c_2
         * entries.
         */
        public b_2 a(ic input) {
            while (true) {
                int actual = input.a();
                switch (actual) {
                    case 0:
                        return this;
                    case 8:
                        a = Integer.valueOf(input.g());
                        break;
                    case 18:
                        b = input.j();
                        break;
                    case 26:
                        // Appends new c_2 objects, each filled by input.a(copy[i2]). A fresh copy
                        // array is always allocated, so the shared empty array from reset is never
                        // written into. With c empty and a count of 1, copy has length 1, the loop
                        // takes the last-element branch at once, and no trailing input.a() is
                        // called.
                        int arrayLength = in.a(input, 26);
                        int i = c == null ? 0 : c.length;
                        c_2[] copy = new c_2[(arrayLength + i)];
                        if (i != 0) {
                            System.arraycopy(c, 0, copy, 0, i);
                        }
                        while (true) {
                            int i2 = i;
                            if (i2 >= copy.length - 1) {
                                copy[i2] = new c_2();
                                input.a(copy[i2]);
                                c = copy;
                                break;
                            }
                            copy[i2] = new c_2();
                            input.a(copy[i2]);
                            input.a();
                            i = i2 + 1;
                        }
                        break;
                    case 32:
                        d = Boolean.valueOf(input.i());
                        break;
                    // Merges into an existing d, or a new one if e is null, just as e.a(ic) does
                    // for its nested c_2.
                    case 42:
                        if (e == null) {
                            e = new d();
                        }
                        input.a(e);
                        break;
                    default:
                        if (!a(input, actual)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public ik b(ic input) {
            return a(input);
        }

        /**
         * Scalars and the nested d are compared with equals or null checks, and the c_2 array
         * through ii.a.
         */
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
            if (b == null) {
                if (other.b != null) {
                    return false;
                }
            } else if (!b.equals(other.b)) {
                return false;
            }
            if (!ii.a(c, other.c)) {
                return false;
            }
            if (d == null) {
                if (other.d != null) {
                    return false;
                }
            } else if (!d.equals(other.d)) {
                return false;
            }
            if (e == null) {
                if (other.e != null) {
                    return false;
                }
            } else if (!e.equals(other.e)) {
                return false;
            }
            if (ag == null || ag.b()) {
                return other.ag == null || other.ag.b();
            } else {
                return ag.equals(other.ag);
            }
        }

        /**
         * The multiplies are grouped differently than in the other types, but each field still
         * goes through one add and one multiply by 31, with ii.a(c) in place of the array field's
         * hash.
         */
        @Override
        public int hashCode() {
            int hashCode;
            int hashCode2;
            int hashCode3;
            int hashCode4;
            int i = 0;
            int hashCode5 = (getClass().getName().hashCode() + 527) * 31;
            if (a == null) {
                hashCode = 0;
            } else {
                hashCode = a.hashCode();
            }
            hashCode5 = (hashCode5 + hashCode) * 31;
            if (b == null) {
                hashCode2 = 0;
            } else {
                hashCode2 = b.hashCode();
            }
            hashCode5 = ((hashCode5 + hashCode2) * 31) + ii.a(c);
            if (d == null) {
                hashCode3 = 0;
            } else {
                hashCode3 = d.hashCode();
            }
            hashCode5 = (hashCode5 * 31) + hashCode3;
            if (e == null) {
                hashCode4 = 0;
            } else {
                hashCode4 = e.hashCode();
            }
            hashCode5 = ((hashCode5 * 31) + hashCode4) * 31;
            if (!(ag == null || ag.b())) {
                i = ag.hashCode();
            }
            return hashCode5 + i;
        }
    }

    /**
     * Holds a nested f at field 1, a nested d at 2, a boolean at 3 and a string at 4. Key 10 is
     * field 1 as a length-delimited record.
     */
    public static final class c_2 extends ie<c_2> {
        private static volatile c_2[] e;
        public f a;
        public String d;
        public d b;
        public Boolean c;

        public c_2() {
            c();
        }

        /**
         * Same lazily created shared empty array as e.b(); b_2.c() uses it as the default for its
         * c.
         */
        public static c_2[] b() {
            if (e == null) {
                synchronized (ii.c) {
                    if (e == null) {
                        e = new c_2[0];
                    }
                }
            }
            return e;
        }

        /**
         * Drops both nested records, so the next parse of keys 10 or 18 builds new f and d
         * objects.
         */
        public c_2 c() {
            a = null;
            b = null;
            c = null;
            d = null;
            ag = null;
            ah = -1;
            return this;
        }

        /**
         * Writes the two nested records first, then the boolean and the string, skipping any that
         * are null.
         */
        @Override
        public void a(id output) throws id.a_2 {
            if (a != null) {
                output.a(1, a);
            }
            if (b != null) {
                output.a(2, b);
            }
            if (c != null) {
                output.a(3, c.booleanValue());
            }
            if (d != null) {
                output.a(4, d);
            }
            super.a(output);
        }

        /**
         * Uses id.c for the nested f and d and id.b for the scalars. The early return on d gives
         * the same total as falling through.
         */
        @Override
        protected int a() {
            int size = super.a();
            if (a != null) {
                size += id.c(1, a);
            }
            if (b != null) {
                size += id.c(2, b);
            }
            if (c != null) {
                size += id.b(3, c.booleanValue());
            }
            if (d != null) {
                return size + id.b(4, d);
            }
            return size;
        }

        /**
         * Keys 10 and 18 merge into the existing f and d if present, so several entries of the
         * same field build up one record. Keys 24 and 34 overwrite c and d.
         */
        public c_2 a(ic input) {
            while (true) {
                int actual = input.a();
                switch (actual) {
                    case 0:
                        return this;
                    case 10:
                        if (a == null) {
                            a = new f();
                        }
                        input.a(a);
                        break;
                    case 18:
                        if (b == null) {
                            b = new d();
                        }
                        input.a(b);
                        break;
                    case 24:
                        c = Boolean.valueOf(input.i());
                        break;
                    case 34:
                        d = input.j();
                        break;
                    default:
                        if (!a(input, actual)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public ik b(ic input) {
            return a(input);
        }

        /**
         * Recurses into f.equals and d.equals, which compare their own fields and ag by the same
         * rules.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof c_2)) {
                return false;
            }
            c_2 other = (c_2) o;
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
            if (ag == null || ag.b()) {
                return other.ag == null || other.ag.b();
            } else {
                return ag.equals(other.ag);
            }
        }

        /**
         * Same chain as the other types. The nested f's hash includes ii.a of its string array, so
         * that array affects this result too.
         */
        @Override
        public int hashCode() {
            int hashCode;
            int hashCode2;
            int hashCode3;
            int hashCode4;
            int i = 0;
            int hashCode5 = (getClass().getName().hashCode() + 527) * 31;
            if (a == null) {
                hashCode = 0;
            } else {
                hashCode = a.hashCode();
            }
            hashCode5 = (hashCode5 + hashCode) * 31;
            if (b == null) {
                hashCode2 = 0;
            } else {
                hashCode2 = b.hashCode();
            }
            hashCode5 = (hashCode5 + hashCode2) * 31;
            if (c == null) {
                hashCode3 = 0;
            } else {
                hashCode3 = c.hashCode();
            }
            hashCode5 = (hashCode5 + hashCode3) * 31;
            if (d == null) {
                hashCode4 = 0;
            } else {
                hashCode4 = d.hashCode();
            }
            hashCode5 = (hashCode5 + hashCode4) * 31;
            if (!(ag == null || ag.b())) {
                i = ag.hashCode();
            }
            return hashCode5 + i;
        }
    }

    /**
     * Top of the structure: an int at field 1, repeated e at field 2 and repeated b_2 at field 3.
     */
    public static final class a_2 extends ie<a_2> {
        private static volatile a_2[] d;
        public e[] b;
        public b_2[] c;
        public Integer a;

        public a_2() {
            c();
        }

        /**
         * Another lazily created shared empty array under the same ii.c lock as the other types.
         */
        public static a_2[] b() {
            if (d == null) {
                synchronized (ii.c) {
                    if (d == null) {
                        d = new a_2[0];
                    }
                }
            }
            return d;
        }

        /**
         * Both arrays start as the shared zero-length arrays from e.b() and b_2.b(), so a fresh
         * object writes no entries for fields 2 and 3.
         */
        public a_2 c() {
            a = null;
            b = e.b();
            c = b_2.b();
            ag = null;
            ah = -1;
            return this;
        }

        /**
         * All e entries are written before any b_2 entry. Parsing appends each field to its own
         * array, so an input that mixes the two comes back out grouped by field.
         */
        @Override
        public void a(id output) throws id.a_2 {
            if (a != null) {
                output.a(1, a.intValue());
            }
            if (b != null && b.length > 0) {
                for (e element : b) {
                    if (element != null) {
                        output.a(2, element);
                    }
                }
            }
            if (c != null && c.length > 0) {
                for (b_2 element2 : c) {
                    if (element2 != null) {
                        output.a(3, element2);
                    }
                }
            }
            super.a(output);
        }

        /**
         * Each non-null array element adds its id.c size under its field number; null elements are
         * skipped, as in the write.
         */
        @Override
        protected int a() {
            int size = super.a();
            if (a != null) {
                size += id.b(1, a.intValue());
            }
            if (b != null && b.length > 0) {
                for (e element : b) {
                    if (element != null) {
                        size += id.c(2, element);
                    }
                }
            }
            if (c != null && c.length > 0) {
                for (b_2 element2 : c) {
                    if (element2 != null) {
                        size += id.c(3, element2);
                    }
                }
            }
            return size;
        }

        /**
         * Key 8 stores field 1 without a range check; keys 18 and 26 append to the e and b_2
         * arrays.
         */
        public a_2 a(ic input) {
            while (true) {
                int actual = input.a();
                switch (actual) {
                    case 0:
                        return this;
                    case 8:
                        a = Integer.valueOf(input.g());
                        break;
                    case 18:
                        // Same append pattern as b_2's c_2 run. With b holding 1 entry and a count
                        // of 2, copy has length 3 and slots 1 and 2 are filled with new e objects.
                        int arrayLength = in.a(input, 18);
                        int i = b == null ? 0 : b.length;
                        e[] copy = new e[(arrayLength + i)];
                        if (i != 0) {
                            System.arraycopy(b, 0, copy, 0, i);
                        }
                        while (true) {
                            int i2 = i;
                            if (i2 >= copy.length - 1) {
                                copy[i2] = new e();
                                input.a(copy[i2]);
                                b = copy;
                                break;
                            }
                            copy[i2] = new e();
                            input.a(copy[i2]);
                            input.a();
                            i = i2 + 1;
                        }
                        break;
                    case 26:
                        // Uses its own counters i3 and i4, so it does not depend on state from the
                        // key-18 branch, and grows c the same way.
                        int arrayLength2 = in.a(input, 26);
                        int i3 = c == null ? 0 : c.length;
                        b_2[] copy2 = new b_2[(arrayLength2 + i3)];
                        if (i3 != 0) {
                            System.arraycopy(c, 0, copy2, 0, i3);
                        }
                        while (true) {
                            int i4 = i3;
                            if (i4 >= copy2.length - 1) {
                                copy2[i4] = new b_2();
                                input.a(copy2[i4]);
                                c = copy2;
                                break;
                            }
                            copy2[i4] = new b_2();
                            input.a(copy2[i4]);
                            input.a();
                            i3 = i4 + 1;
                        }
                        break;
                    default:
                        if (!a(input, actual)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public ik b(ic input) {
            return a(input);
        }

        /**
         * Both arrays are compared through ii.a, so element order and count both count toward
         * equality, as ii.a decides.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof a_2)) {
                return false;
            }
            a_2 other = (a_2) o;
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
            if (!ii.a(c, other.c)) {
                return false;
            }
            if (ag == null || ag.b()) {
                return other.ag == null || other.ag.b();
            } else {
                return ag.equals(other.ag);
            }
        }

        /**
         * With a null and ag absent, the result is ((((name hash + 527) * 31 + 0) * 31 + ii.a(b))
         * * 31 + ii.a(c)) * 31.
         */
        @Override
        public int hashCode() {
            int i = 0;
            int hashCode2 = (((((((getClass().getName().hashCode() + 527) * 31) + (a == null ? 0 : a.hashCode())) * 31) + ii.a(b)) * 31) + ii.a(c)) * 31;
            if (!(ag == null || ag.b())) {
                i = ag.hashCode();
            }
            return hashCode2 + i;
        }
    }
}
