/*
 * Holds the query document, which aliases Contents as contents, and Data, whose contents() lists
 * each item with ContentItem's fields.
 */
package unnamed;

import java.util.List;

/** CMS operation: every series and programme, archive ones included. */
public final class GetAllContentsQuery {
  public static final String OPERATION_DOCUMENT = "query GetAllContents { contents: Contents { " + ContentItem.FIELDS + " } }";

  public static final class Data {
    List<ContentItem> contents;

    public List<ContentItem> contents() { return contents; }
  }
}
