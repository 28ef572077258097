/*
 * Holds one document for the live stream and the EPG, and Data with LiveStream, days and their
 * items. EPG has no alias, so its Data field and getter keep that name. Dates arrive as
 * java.util.Date, but the getters return Object.
 */
package unnamed;

import java.util.List;

/** CMS operation: the live stream and the EPG of seven days around today. */
public final class GetLiveBroadcastQuery {
  /**
   * The stream's Properties select only IxName and Value, matching Property.
   */
  public static final String OPERATION_DOCUMENT = "query GetLiveBroadcast { liveStream: LiveStream { Id Title MediaFiles { Url }"
      + " Properties { IxName Value } } EPG { Date Items { Title Url SelfPath Description StartDate EndDate Images Tags } } }";

  public static final class Data {
    LiveStream liveStream;
    List<Epg> EPG;

    public LiveStream liveStream() { return liveStream; }
    public List<Epg> EPG() { return EPG; }
  }

  public static final class LiveStream {
    String Id, Title;
    List<MediaFile> MediaFiles;
    List<Property> Properties;

    public String Id() { return Id; }
    public String Title() { return Title; }
    public List<MediaFile> MediaFiles() { return MediaFiles; }
    public List<Property> Properties() { return Properties; }
  }

  public static final class Property {
    /**
     * Value starts as an empty string; IxName has no initialiser and starts null.
     */
    String IxName, Value = "";

    public String IxName() { return IxName; }
    public String Value() { return Value; }
  }

  public static final class Epg {
    java.util.Date Date;
    /**
     * Items are that day's programmes, each with start and end times.
     */
    List<Item> Items;

    /** The day (a java.util.Date at its start). */
    public Object Date() { return Date; }
    public List<Item> Items() { return Items; }
  }

  public static final class Item {
    String Title, Url, SelfPath, Description;
    java.util.Date StartDate, EndDate;
    List<String> Images, Tags;

    public String Title() { return Title; }
    public String Url() { return Url; }
    public String SelfPath() { return SelfPath; }
    public String Description() { return Description; }
    public Object StartDate() { return StartDate; }
    public Object EndDate() { return EndDate; }
    public List<String> Images() { return Images; }
    public List<String> Tags() { return Tags; }
  }
}
