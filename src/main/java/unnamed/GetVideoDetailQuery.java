/*
 * Holds one document fetching a video, its container content and three video lists of that
 * container, and Data receiving each by alias.
 */
package unnamed;

import java.util.List;

/** CMS operation: a video with its series/programme and that container's episodes, special clips and trailers. */
public final class GetVideoDetailQuery {
  /**
   * Unlike GetContentDetailQuery's page: 1, each list asks for size: 100, newest first.
   */
  private static final String LIST = "(url: $contentUrl, path: $contentPath, order: \"START_DATE_DESC\", size: 100, type: ";
  /**
   * videoUrl is required; contentUrl and contentPath are optional and select both the container
   * and its lists.
   */
  public static final String OPERATION_DOCUMENT =
      "query GetVideoDetail($videoUrl: String!, $contentUrl: String, $contentPath: String) {"
      + " video: Video(url: $videoUrl) { " + VideoItem.FIELDS + " }"
      + " containerContent: Content(url: $contentUrl, path: $contentPath) { " + ContentItem.FIELDS + " }"
      + " episodes: Videos" + LIST + "\"Episode\") { " + VideoItem.FIELDS + " }"
      + " specialClips: Videos" + LIST + "\"SpecialClip\") { " + VideoItem.FIELDS + " }"
      + " trailers: Videos" + LIST + "\"Trailer\") { " + VideoItem.FIELDS + " } }";

  public static final class Data {
    VideoItem video;
    ContentItem containerContent;
    List<VideoItem> episodes, specialClips, trailers;

    public VideoItem video() { return video; }
    public ContentItem containerContent() { return containerContent; }
    public List<VideoItem> episodes() { return episodes; }
    public List<VideoItem> specialClips() { return specialClips; }
    public List<VideoItem> trailers() { return trailers; }
  }
}
