/*
 * Holds a GraphQL query for one video selected by url, requesting VideoItem.FIELDS, and the Data
 * holder for its answer.
 */
package unnamed;

/** CMS operation: one video by its url. */
public final class GetVideoQuery {
  public static final String OPERATION_DOCUMENT =
      "query GetVideo($videoUrl: String!) { video: Video(url: $videoUrl) { " + VideoItem.FIELDS + " } }";

  public static final class Data {
    VideoItem video;

    public VideoItem video() { return video; }
  }
}
