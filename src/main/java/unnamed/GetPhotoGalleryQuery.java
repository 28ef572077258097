/*
 * Holds the gallery query with its required url, and Data whose photoGallery() returns the aliased
 * PhotoGallery root.
 */
package unnamed;

import java.util.List;

/** CMS operation: a photo gallery by its url. */
public final class GetPhotoGalleryQuery {
  public static final String OPERATION_DOCUMENT =
      "query GetPhotoGallery($url: String!) { photoGallery: PhotoGallery(url: $url) { Id Title Url Text Images } }";

  public static final class Data {
    Gallery photoGallery;

    public Gallery photoGallery() { return photoGallery; }
  }

  /**
   * Also serves GetContentDetailQuery.Content's PhotoGalleries, which select the same five fields.
   */
  public static final class Gallery {
    String Id, Title, Url, Text;
    List<String> Images;

    public String Id() { return Id; }
    public String Title() { return Title; }
    public String Url() { return Url; }
    public String Text() { return Text; }
    public List<String> Images() { return Images; }
  }
}
