/*
 * Holds one document that loads the home page's slider, sections and special-to-me videos, and
 * Data with a class per list. Sections hold ContentItems, and slides may carry a VideoItem.
 */
package unnamed;

import java.util.List;

/** CMS operation: the home page (slider, sections with their contents, special-to-me videos). */
public final class GetHomeQuery {
  /**
   * The sections select Trailers beside ContentItem.FIELDS, filling ContentItem.Trailers, which
   * the other queries here don't select.
   */
  public static final String OPERATION_DOCUMENT = "query GetHome { slider: HomeSlider { Id ContentType LiveContent Title"
      + " Description Url SelfPath Images Video { " + VideoItem.FIELDS + " } }"
      + " sections: HomeSections { Title Type Contents { " + ContentItem.FIELDS + " Trailers { " + VideoItem.FIELDS + " } } }"
      + " specialToMe: SpecialToMe { " + VideoItem.FIELDS + " } }";

  public static final class Data {
    List<SliderItem> slider;
    List<Section> sections;
    /**
     * specialToMe is a flat video list, not grouped into sections.
     */
    List<VideoItem> specialToMe;

    public List<SliderItem> slider() { return slider; }
    public List<Section> sections() { return sections; }
    public List<VideoItem> specialToMe() { return specialToMe; }
  }

  public static final class SliderItem {
    String Id, ContentType, Title, Description, Url, SelfPath;
    Boolean LiveContent;
    List<String> Images;
    VideoItem Video;

    public String Id() { return Id; }
    public String ContentType() { return ContentType; }
    public Boolean LiveContent() { return LiveContent; }
    public String Title() { return Title; }
    public String Description() { return Description; }
    public String Url() { return Url; }
    public String SelfPath() { return SelfPath; }
    public List<String> Images() { return Images; }
    /** The video a video slide plays, else null. */
    public VideoItem Video() { return Video; }
  }

  public static final class Section {
    String Title, Type;
    /**
     * Each item carries its Trailers too, per the selection above.
     */
    List<ContentItem> Contents;

    public String Title() { return Title; }
    /** "trailers", "series" or "programs". */
    public String Type() { return Type; }
    public List<ContentItem> Contents() { return Contents; }
  }
}
