/*
 * Checks Decoder.DecoderCounters through its public methods and fields. A BufferPool's protected
 * list is read by reflection, since this test sits outside the media package. The last test checks
 * that StubRegistry answers null.
 */
package app.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.checks.StubRegistry;

import java.lang.reflect.Field;
import java.util.List;

import media.BufferPool;
import media.MediaBuffer;

import org.junit.Test;

public class DecoderCountersTest {

    private static List<?> buffers(BufferPool pool) throws Exception {
        Field field = BufferPool.class.getDeclaredField("buffers");
        field.setAccessible(true);
        return (List<?>) field.get(pool);
    }

    @Test
    public void countersAddUpOnlyForKnownIds() {
        Decoder.DecoderCounters counters = new Decoder.DecoderCounters();
        counters.addCounter(1, 3);
        // The same id twice adds up, 3 + 3 = 6, and the call returns the new total; id 2 gets 0
        // back.
        assertEquals(6, counters.addCounter(1, 3));
        assertEquals(0, counters.addCounter(2, 5));
        counters.addPendingCount(3);
        // Pending counts take signed deltas: 3 and then -1 return 2.
        assertEquals(2, counters.addPendingCount(-1));
    }

    @Test
    public void swapPoolHandsBackTheFilledPoolAndInstallsABoundedOne() throws Exception {
        Decoder.DecoderCounters counters = new Decoder.DecoderCounters();
        MediaBuffer buffer = new MediaBuffer();
        counters.recycleBuffer(buffer);
        BufferPool first = counters.swapPool();
        assertEquals(List.of(buffer), buffers(first));
        for (int i = 0; i < 6; i++) {
            counters.recycleBuffer(new MediaBuffer());
        }
        BufferPool second = counters.swapPool();
        assertNotSame(first, second);
        // Six buffers were recycled into the fresh pool but only four are kept, so the pool
        // installed by a swap holds at most four.
        assertEquals(4, buffers(second).size());
        // A third swap straight after returns an empty pool.
        assertTrue(buffers(counters.swapPool()).isEmpty());
    }

    @Test
    public void resetKeepsPreviousPendingAndCopyFromIgnoresNull() throws Exception {
        Decoder.DecoderCounters counters = new Decoder.DecoderCounters();
        counters.addPendingCount(5);
        counters.addCounter(7, 2);
        counters.recycleBuffer(new MediaBuffer());
        counters.reset();
        // reset() moves the pending count into previousPendingCount and zeroes pendingCount,
        // mediaCount and the pool.
        assertEquals(5, counters.previousPendingCount);
        assertEquals(0, counters.pendingCount);
        assertEquals(0, counters.mediaCount);
        assertTrue(buffers(counters.swapPool()).isEmpty());

        // A null source leaves previousPendingCount at 5.
        counters.copyFrom(null);
        assertEquals(5, counters.previousPendingCount);
        Decoder.DecoderCounters copy = new Decoder.DecoderCounters();
        copy.copyFrom(counters);
        assertEquals(5, copy.previousPendingCount);
    }

    @Test
    public void stubRegistryAnswersNull() {
        StubRegistry.register("k", "v");
        assertNull(StubRegistry.lookup("k"));
        assertNull(StubRegistry.takeResult());
        assertNull(StubRegistry.snapshot());
    }
}
