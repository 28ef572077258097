/*
 * Holds the text page query and Data whose text() returns the aliased Text root.
 */
package unnamed;

/** CMS operation: the text page at a url (agreements, imprint, contact...). */
public final class GetTextByUrlQuery {
  public static final String OPERATION_DOCUMENT = "query GetTextByUrl($url: String!) { text: Text(url: $url) { Title Text } }";

  public static final class Data {
    Text text;

    public Text text() { return text; }
  }

  public static final class Text {
    /**
     * The class Text has a field also named Text, the page body.
     */
    String Title, Text;

    public String Title() { return Title; }
    public String Text() { return Text; }
  }
}
