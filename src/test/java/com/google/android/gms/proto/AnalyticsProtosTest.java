/*
 * Round-trip tests for AnalyticsProtos. A message graph is written into an array whose length is
 * g(), parsed back with mergeFrom over a CodedInput on that array, and compared with equals. A
 * second test parses hand-written bytes into PackedLongs.
 */
package com.google.android.gms.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AnalyticsProtosTest {
    private static byte[] write(BaseMessage<?> msg) {
        byte[] bytes = new byte[msg.g()];
        msg.writeTo(new CodedOutput(bytes));
        return bytes;
    }

    @Test
    public void logRequestRoundTrip() {
        AnalyticsProtos.KeyValue item = new AnalyticsProtos.KeyValue();
        item.key = "k";
        item.longValue = -3L;
        item.floatValue = 1.5f;
        item.doubleValue = -0.25;
        AnalyticsProtos.Span span = new AnalyticsProtos.Span();
        span.name = "draw";
        // The same KeyValue twice: both copies must be read back as separate equal elements.
        span.items = new AnalyticsProtos.KeyValue[] {item, item};
        span.index = 2;
        AnalyticsProtos.Metric metric = new AnalyticsProtos.Metric();
        metric.ratio = 0.5f;
        metric.score = 9.75;
        AnalyticsProtos.PackedLongs longs = new AnalyticsProtos.PackedLongs();
        // Mixes a negative value with one beyond int range.
        longs.values = new long[] {1, -1, 1L << 50};
        AnalyticsProtos.Sample sample = new AnalyticsProtos.Sample();
        sample.code = -1;
        sample.first = longs;
        // false is set explicitly, so the default value is part of the comparison.
        sample.flag = false;
        AnalyticsProtos.LogEvent event = new AnalyticsProtos.LogEvent();
        event.type = 1;
        event.spans = new AnalyticsProtos.Span[] {span};
        event.metrics = new AnalyticsProtos.Metric[] {metric};
        event.experiments = new AnalyticsProtos.Sample[] {sample};
        event.charging = true;
        event.locale = "fr_FR";
        AnalyticsProtos.LogRequest msg = new AnalyticsProtos.LogRequest();
        // A second, default-valued event checks that empty entries in a repeated field survive.
        msg.events = new AnalyticsProtos.LogEvent[] {event, new AnalyticsProtos.LogEvent()};

        AnalyticsProtos.LogRequest read = new AnalyticsProtos.LogRequest().mergeFrom(new CodedInput(write(msg)));

        assertEquals(msg, read);
        // Delta 0 requires the double on the second copy to come back bit-exact.
        assertEquals(-0.25, read.events[0].spans[0].items[1].doubleValue, 0);
    }

    @Test
    public void packedLongsAreRead() {
        // Bytes are laid down by hand. Parsing must put 5 and 300 into offsets and the value from
        // write(1, 4L) into values, so a single value written by field number lands in values.
        byte[] bytes = new byte[7];
        CodedOutput out = new CodedOutput(bytes);
        out.j(18);
        out.j(3);
        out.j(5);
        out.j(300);
        out.write(1, 4L);

        AnalyticsProtos.PackedLongs read = new AnalyticsProtos.PackedLongs().mergeFrom(new CodedInput(bytes));

        assertArrayEquals(new long[] {5, 300}, read.offsets);
        assertArrayEquals(new long[] {4}, read.values);
    }
}
