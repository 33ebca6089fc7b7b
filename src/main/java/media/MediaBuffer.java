package media;

/** A buffer of media data that a decoder hands out and takes back. */
public class MediaBuffer {
}
