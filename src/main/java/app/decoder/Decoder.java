/*
 * Declares a decoder contract with an output-buffer callback and a mutable statistics holder,
 * DecoderCounters, that decode receives along with a sample source and buffer pool.
 * DecoderCounters keeps plain public counters and timestamps, plus a private buffer pool that
 * recycleBuffer fills and swapPool hands off. reset zeroes the counters and copyFrom clones them.
 */
package app.decoder;

import media.MediaBuffer;
import media.SampleHistogram;
import media.MediaFormat2;
import media.BufferPool;
import media.SampleSource;

import buffers.FixedBufferPool;

public interface Decoder {

  public static interface OutputListener {
    public void onOutputBuffer(MediaBuffer buffer);
  }

  public static class DecoderCounters {

    /**
     * Selects the counter by code: 1 sampleCount, 4 eventCount, 5 metadataCount, 6 dataCount, 7
     * mediaCount. It returns the new total, so addCounter(6, 3) with dataCount 2 returns 5. Any
     * other code changes nothing and returns 0.
     */
    public int addCounter(int which, int count) {
      switch (which) {
        case 1:
          this.sampleCount += count;
          return this.sampleCount;
        case 4:
          this.eventCount += count;
          return this.eventCount;
        case 5:
          this.metadataCount += count;
          return this.metadataCount;
        case 6:
          this.dataCount += count;
          return this.dataCount;
        case 7:
          this.mediaCount += count;
          return this.mediaCount;
      }
      return 0;
    }

    public int addPendingCount(int delta) {
      this.pendingCount += delta;
      return this.pendingCount;
    }

    /**
     * Holds the same monitor that swapPool and reset take around the pool. A buffer offered while
     * the recycling flag is set is dropped instead of added.
     */
    public synchronized void recycleBuffer(MediaBuffer buffer) {
      if (!this.recycling) {
        this.bufferPool.add(buffer);
      }
    }

    /**
     * The volatile flag is raised before the lock and lowered after it, so buffers offered during
     * the swap are discarded. The caller gets the old pool, and a fresh FixedBufferPool(4) takes
     * its place.
     */
    public BufferPool swapPool() {
      this.recycling = true;
      BufferPool old;
      synchronized (this) {
        old = this.bufferPool;
        this.bufferPool = new FixedBufferPool(4);
      }
      this.recycling = false;
      return old;
    }

    public void reset() {
      // The pending count is saved into previousPendingCount before it is zeroed. totalUs,
      // lastSeekUs, the histogram, the buffer counts, lastBuffer and enabled are left as they are.
      this.previousPendingCount = this.pendingCount;
      this.pendingCount = 0;
      this.sampleCount = 0;
      this.dataCount = 0;
      this.metadataCount = 0;
      this.eventCount = 0;
      this.mediaCount = 0;
      this.lastUpdateUs = 0;
      this.startTimeUs = 0;
      this.endTimeUs = 0;
      this.elapsedUs = 0;
      this.hasStarted = false;
      synchronized (this) {
        this.bufferPool.clear();
      }
    }


    /**
     * A null source is ignored. inputBufferCount, outputBufferCount, sampleHistogram, lastBuffer,
     * enabled and the pool are not copied.
     */
    public void copyFrom(DecoderCounters other) {
      if (other == null) {
        return;
      }
      this.previousPendingCount = other.previousPendingCount;
      this.sampleCount = other.sampleCount;
      this.dataCount = other.dataCount;
      this.metadataCount = other.metadataCount;
      this.eventCount = other.eventCount;
      this.mediaCount = other.mediaCount;
      this.pendingCount = other.pendingCount;
      this.startTimeUs = other.startTimeUs;
      this.endTimeUs = other.endTimeUs;
      this.lastUpdateUs = other.lastUpdateUs;
      this.hasStarted = other.hasStarted;
      this.elapsedUs = other.elapsedUs;
      this.totalUs = other.totalUs;
      this.lastSeekUs = other.lastSeekUs;
    }

    private volatile boolean recycling;

    private BufferPool bufferPool = new FixedBufferPool(4);

    public SampleHistogram sampleHistogram = new SampleHistogram();

    public long endTimeUs;

    public MediaBuffer lastBuffer;

    public long lastSeekUs;

    public long totalUs;

    public long startTimeUs;

    public long lastUpdateUs;

    public long elapsedUs;

    public int pendingCount;

    public int mediaCount;

    public int eventCount;

    public int previousPendingCount;

    public int inputBufferCount;

    public int dataCount;

    public int metadataCount;

    public int sampleCount;

    public int outputBufferCount;

    public boolean hasStarted;

    public boolean enabled;
  }

  public void setOutputListener(OutputListener listener);

  public void flush();

  public void decode(
          SampleSource sampleSource,
          BufferPool bufferPool,
          long playback,
          DecoderCounters decoderCounters
  );

  public void clear();

  public void release();

  public void configure(MediaFormat2 mediaFormat2);

  public void setEnabled(boolean enabled);

}
