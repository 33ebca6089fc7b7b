package buffers;

import media.BufferPool;
import media.MediaBuffer;

/** A pool that keeps at most its capacity of buffers; the ones past it are dropped. */
public class FixedBufferPool extends BufferPool {
    private final int capacity;

    public FixedBufferPool(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public void add(MediaBuffer buffer) {
        if (buffers.size() < capacity) {
            super.add(buffer);
        }
    }
}
