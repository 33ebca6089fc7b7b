package media;

/** The format a decoder is configured with. */
public class MediaFormat2 {
}
