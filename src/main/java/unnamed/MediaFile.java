/*
 * Carries one media file's Url, read through a same-named accessor.
 */
package unnamed;

/** A media file of a video or of the live stream (CMS GraphQL type MediaFile). */
public final class MediaFile {
  String Url;

  public String Url() { return Url; }
}
