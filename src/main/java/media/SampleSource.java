package media;

/** Where a decoder reads its samples from. */
public interface SampleSource {
}
