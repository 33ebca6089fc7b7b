package media;

/** Counts of samples by size, kept beside a decoder's counters. */
public class SampleHistogram {
}
