/*
 * Maps one video record of a GraphQL answer, with a same-named accessor for each field. FIELDS is
 * the selection set that the video queries splice in. It names exactly the fields declared below,
 * narrowing MediaFiles to Url and Container to Id, Title, Url and SelfPath, so a field added on
 * one side belongs on the other too. Duration and ViewCount are boxed Integers, so they can hold
 * null where a value is absent.
 */
package unnamed;

import java.util.List;

/** An episode, trailer or special clip as the CMS GraphQL type Video answers it. */
public final class VideoItem {
  static final String FIELDS = "Id Title Text Description Url Images Duration MediaFiles { Url } ViewCount StartDate VideoType"
      + " ContainerId Container { Id Title Url SelfPath }";

  String Id, Title, Text, Description, Url, VideoType, ContainerId;
  List<String> Images;
  Integer Duration, ViewCount;
  List<MediaFile> MediaFiles;
  java.util.Date StartDate;
  ContentItem Container;

  public String Id() { return Id; }
  public String Title() { return Title; }
  public String Text() { return Text; }
  public String Description() { return Description; }
  public String Url() { return Url; }
  public List<String> Images() { return Images; }
  public Integer Duration() { return Duration; }
  public List<MediaFile> MediaFiles() { return MediaFiles; }
  public Integer ViewCount() { return ViewCount; }
  /**
   * The stored value is a java.util.Date but is returned as Object, so callers cast it back before
   * using it as a date.
   */
  public Object StartDate() { return StartDate; }
  /** "Episode", "Trailer" or "SpecialClip". */
  public String VideoType() { return VideoType; }
  public String ContainerId() { return ContainerId; }
  /** Id, Title, Url, SelfPath of its series/programme. */
  public ContentItem Container() { return Container; }
}
