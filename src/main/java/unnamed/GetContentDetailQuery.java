/*
 * Holds one document that fetches a content and three of its video lists together, and Data to
 * receive the answer. Content carries the content's own fields and nested News, galleries, Actors
 * and Forms, while the video lists reuse VideoItem. Both variables are optional and feed every
 * root field, so one url or path selects the content and its videos.
 */
package unnamed;

import java.util.List;

/** CMS operation: a content's detail: info, first pages of its videos, news, galleries, actors, forms. */
public final class GetContentDetailQuery {
  /**
   * Shared argument prefix; each use appends the type and the closing parenthesis, giving for
   * example Videos(url: $url, path: $path, order: "START_DATE_DESC", page: 1, type: "Episode").
   */
  private static final String LIST = "(url: $url, path: $path, order: \"START_DATE_DESC\", page: 1, type: ";
  /**
   * The content's selection adds News, PhotoGalleries, Actors and ApplicationForms to
   * ContentItem.FIELDS.
   */
  public static final String OPERATION_DOCUMENT = "query GetContentDetail($url: String, $path: String) {"
      + " content: Content(url: $url, path: $path) { " + ContentItem.FIELDS
      + " News { Title Url Text Description StartDate ModifiedDate Images IsSummary }"
      + " PhotoGalleries { Id Title Url Text Images } Actors { Id Name CharacterName Text Url Images }"
      + " ApplicationForms { Title Url Images } }"
      + " episodes: Videos" + LIST + "\"Episode\") { " + VideoItem.FIELDS + " }"
      + " trailers: Videos" + LIST + "\"Trailer\") { " + VideoItem.FIELDS + " }"
      + " specialClips: Videos" + LIST + "\"SpecialClip\") { " + VideoItem.FIELDS + " } }";

  public static final class Data {
    /**
     * content is the aliased Content root; episodes, trailers and specialClips are the aliased
     * Videos lists.
     */
    Content content;
    /**
     * Each list is newest first and holds only page 1.
     */
    List<VideoItem> episodes, trailers, specialClips;

    public Content content() { return content; }
    public List<VideoItem> episodes() { return episodes; }
    public List<VideoItem> trailers() { return trailers; }
    public List<VideoItem> specialClips() { return specialClips; }
  }

  /** The content's own fields plus its related lists. */
  public static final class Content {
    String Id, Title, Url, SelfPath, IxName, Text;
    List<String> Images;
    Boolean IsSeries;
    List<News> News;
    /**
     * Reuses GetPhotoGalleryQuery.Gallery, whose fields match this selection: Id Title Url Text
     * Images.
     */
    List<GetPhotoGalleryQuery.Gallery> PhotoGalleries;
    List<Actor> Actors;
    List<Form> ApplicationForms;

    public String Id() { return Id; }
    public String Title() { return Title; }
    public String Url() { return Url; }
    public String SelfPath() { return SelfPath; }
    public String IxName() { return IxName; }
    public String Text() { return Text; }
    public List<String> Images() { return Images; }
    public Boolean IsSeries() { return IsSeries; }
    public List<News> News() { return News; }
    public List<GetPhotoGalleryQuery.Gallery> PhotoGalleries() { return PhotoGalleries; }
    public List<Actor> Actors() { return Actors; }
    public List<Form> ApplicationForms() { return ApplicationForms; }
  }

  public static final class News {
    String Title, Url, Text, Description;
    java.util.Date StartDate, ModifiedDate;
    List<String> Images;
    Boolean IsSummary;

    public String Title() { return Title; }
    public String Url() { return Url; }
    public String Text() { return Text; }
    public String Description() { return Description; }
    /**
     * Declared as Object though the field is a java.util.Date, so callers cast.
     */
    public Object StartDate() { return StartDate; }
    public Object ModifiedDate() { return ModifiedDate; }
    public List<String> Images() { return Images; }
    public Boolean IsSummary() { return IsSummary; }
  }

  public static final class Actor {
    String Id, Name, CharacterName, Text, Url;
    List<String> Images;

    public String Id() { return Id; }
    public String Name() { return Name; }
    public String CharacterName() { return CharacterName; }
    public String Text() { return Text; }
    public String Url() { return Url; }
    public List<String> Images() { return Images; }
  }

  public static final class Form {
    String Title, Url;
    List<String> Images;

    public String Title() { return Title; }
    public String Url() { return Url; }
    public List<String> Images() { return Images; }
  }
}
