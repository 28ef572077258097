/*
 * Holds a GraphQL query for a list of videos filtered by path, type, order and page, where only
 * type is required, and the Data holder its answer fills.
 */
package unnamed;

import java.util.List;

/** CMS operation: one page of a container's episodes, trailers or special clips in the given order. */
public final class GetVideosQuery {
  public static final String OPERATION_DOCUMENT = "query GetVideos($path: String, $type: String!, $order: String, $page: Int) {"
      + " videos: Videos(path: $path, type: $type, order: $order, page: $page) { " + VideoItem.FIELDS + " } }";

  public static final class Data {
    List<VideoItem> videos;

    public List<VideoItem> videos() { return videos; }
  }
}
