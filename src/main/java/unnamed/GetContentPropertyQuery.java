/*
 * Holds the property query, whose id and names are both required, and Data, where each
 * ContentProperty lists its selectable values.
 */
package unnamed;

import java.util.List;

/** CMS operation: named properties of a content (comma-separated names, answered in that order). */
public final class GetContentPropertyQuery {
  public static final String OPERATION_DOCUMENT = "query GetContentProperty($id: String!, $names: String!) {"
      + " ContentProperty(id: $id, names: $names) { IxName SelectValues { IxName Selected Value } } }";

  public static final class Data {
    /**
     * Named as the root field, since the document uses no alias.
     */
    List<ContentProperty> ContentProperty;

    public List<ContentProperty> ContentProperty() { return ContentProperty; }
  }

  public static final class ContentProperty {
    String IxName;
    List<SelectValue> SelectValues;

    public String IxName() { return IxName; }
    public List<SelectValue> SelectValues() { return SelectValues; }
  }

  public static final class SelectValue {
    String IxName, Value;
    /**
     * Selected flags each value the answer marks as chosen.
     */
    Boolean Selected;

    public String IxName() { return IxName; }
    public Boolean Selected() { return Selected; }
    public String Value() { return Value; }
  }
}
