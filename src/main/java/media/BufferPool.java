/*
 * Appends returned buffers to a list that subclasses and the media package read directly; clear()
 * is the only removal.
 */
package media;

import java.util.ArrayList;
import java.util.List;

/** Buffers given back for reuse. */
public class BufferPool {
    protected final List<MediaBuffer> buffers = new ArrayList<>();

    public void add(MediaBuffer buffer) {
        buffers.add(buffer);
    }

    public void clear() {
        buffers.clear();
    }
}
