/*
 * Holds a series or programme's fields and returns them through same-named getters; a field the
 * query didn't select stays null.
 */
package unnamed;

import java.util.List;

/** A series or programme as the CMS GraphQL type Content answers it. */
public final class ContentItem {
  /**
   * Selection set reused by several queries; Trailers is left out, so it is filled only where a
   * query adds it, as GetHomeQuery's sections do.
   */
  static final String FIELDS = "Id Title OriginalName Url SelfPath Images Day Time Label IxName Text IsSeries Archive";

  String Id, Title, OriginalName, Url, SelfPath, Day, Time, Label, IxName, Text;
  List<String> Images;
  Boolean IsSeries, Archive;
  List<VideoItem> Trailers;

  public String Id() { return Id; }
  public String Title() { return Title; }
  public String OriginalName() { return OriginalName; }
  public String Url() { return Url; }
  public String SelfPath() { return SelfPath; }
  public List<String> Images() { return Images; }
  public String Day() { return Day; }
  public String Time() { return Time; }
  public String Label() { return Label; }
  public String IxName() { return IxName; }
  public String Text() { return Text; }
  public Boolean IsSeries() { return IsSeries; }
  public Boolean Archive() { return Archive; }
  public List<VideoItem> Trailers() { return Trailers; }
}
