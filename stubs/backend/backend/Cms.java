package backend;

// Stands in for the channel's CMS: runs the app's GraphQL operations (graphql-java over schema.graphqls)
// on the catalogue (catalogue.json); every answer is computed from the catalogue and the request.

import graphql.ExecutionInput;
import graphql.ExecutionResult;
import graphql.GraphQLContext;
import graphql.GraphQL;
import graphql.schema.Coercing;
import graphql.schema.DataFetcher;
import graphql.schema.DataFetcherFactories;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLCodeRegistry;
import graphql.schema.GraphQLScalarType;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

final class Cms {
  static final int PAGE_SIZE = 5;
  final Map<String, Object> cat;
  final List<Map<String, Object>> contents, videos;
  private final GraphQL graphQL;

  @SuppressWarnings("unchecked")
  Cms(Map<String, Object> catalogue, String schema) {
    cat = catalogue;
    contents = list(cat.get("contents"));
    videos = list(cat.get("videos"));
    for (Map<String, Object> v : videos) {
      // StartDate is worked out from the item's Ago day count relative to the current day, so the
      // catalogue's dates move with the clock rather than being stored fixed.
      v.put("StartDate", daysAgo(v.get("Ago"), 20));
      v.putIfAbsent("Images", List.of(v.get("Id") + ".png"));
    }
    for (Map<String, Object> c : contents) {
      for (Map<String, Object> n : Cms.<Map<String, Object>>list(c.get("News"))) {
        n.put("StartDate", daysAgo(n.get("Ago"), 10));
        n.put("ModifiedDate", daysAgo(n.get("Ago"), 12));
      }
    }
    RuntimeWiring wiring = RuntimeWiring.newRuntimeWiring()
        .scalar(GraphQLScalarType.newScalar().name("Date").coercing(new Coercing<Object, String>() {
          @Override public String serialize(Object value, GraphQLContext context, Locale locale) {
            return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format((Date) value) : String.valueOf(value);
          }
        }).build())
        .codeRegistry(GraphQLCodeRegistry.newCodeRegistry().defaultDataFetcher(DataFetcherFactories.useDataFetcher(this::property)))
        .type("Query", t -> t
            .dataFetcher("LiveStream", e -> withMedia(new HashMap<>((Map<String, Object>) cat.get("live")), e))
            .dataFetcher("EPG", e -> epg())
            .dataFetcher("Text", e -> ((Map<String, Object>) cat.get("texts")).get(norm(e.getArgument("url"))))
            .dataFetcher("ContentProperty", e -> contentProperties(e.getArgument("id"), e.getArgument("names")))
            .dataFetcher("Content", e -> content(e.getArgument("url"), e.getArgument("path")))
            .dataFetcher("Video", e -> find(videos, "Url", e.getArgument("url")))
            .dataFetcher("Videos", this::videos)
            .dataFetcher("Contents", e -> contents)
            .dataFetcher("HomeSlider", e -> slider())
            .dataFetcher("HomeSections", e -> sections())
            .dataFetcher("SpecialToMe", e -> list(cat.get("specialToMe")).stream().map(id -> byId(videos, id)).collect(Collectors.toList()))
            .dataFetcher("PhotoGallery", e -> contents.stream().flatMap(c -> Cms.<Map<String, Object>>list(c.get("PhotoGalleries")).stream())
                .filter(g -> norm(e.getArgument("url")).equals(norm(g.get("Url")))).findFirst().orElse(null)))
        .type("Content", t -> t.dataFetcher("Trailers", e -> containerVideos(e.getSource(), "Trailer", "START_DATE_DESC")))
        .type("Video", t -> t
            .dataFetcher("MediaFiles", e -> media(((Map<String, Object>) e.getSource()).get("Id"), e))
            .dataFetcher("Container", e -> byId(contents, ((Map<String, Object>) e.getSource()).get("ContainerId"))))
        .build();
    graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(schema), wiring)).build();
  }

  /** Runs one operation; base is the stand-in's own address (for absolute media and image urls). */
  Map<String, Object> execute(String query, Map<String, Object> variables, String base) {
    ExecutionResult result = graphQL.execute(ExecutionInput.newExecutionInput(query)
        .variables(variables == null ? Map.of() : variables).graphQLContext(Map.of("base", base)).build());
    return result.toSpecification();
  }

  /** Map keys as fields; image names become absolute urls of the stand-in. */
  private Object property(DataFetchingEnvironment e) {
    Object source = e.getSource();
    String field = e.getField().getName();
    Object value = source instanceof Map ? ((Map<?, ?>) source).get(field) : null;
    if ("Images".equals(field) && value instanceof List) {
      String base = e.getGraphQlContext().get("base");
      return ((List<?>) value).stream().map(i -> i.toString().startsWith("http") ? i : base + "/images/" + i).collect(Collectors.toList());
    }
    return value;
  }

  private static List<Map<String, String>> media(Object id, DataFetchingEnvironment e) {
    return List.of(Map.of("Url", e.getGraphQlContext().get("base") + "/media/" + id + "/master.m3u8"));
  }

  private static Map<String, Object> withMedia(Map<String, Object> item, DataFetchingEnvironment e) {
    item.put("MediaFiles", media(item.get("Id"), e));
    return item;
  }

  @SuppressWarnings("unchecked")
  static <T> List<T> list(Object o) { return o == null ? new ArrayList<>() : (List<T>) o; }

  static String norm(Object path) {
    if (path == null) return "";
    String p = path.toString().trim();
    while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
    return p.startsWith("/") || p.startsWith("http") ? p : "/" + p;
  }

  static Map<String, Object> byId(List<Map<String, Object>> items, Object id) { return find(items, "Id", id); }

  static Map<String, Object> find(List<Map<String, Object>> items, String key, Object value) {
    String v = norm(value);
    return items.stream().filter(i -> !v.equals("") && v.equals(norm(i.get(key)))).findFirst().orElse(null);
  }

  Map<String, Object> content(Object url, Object path) {
    Map<String, Object> c = find(contents, "SelfPath", path);
    if (c == null) c = find(contents, "Url", url);
    if (c == null) c = find(contents, "SelfPath", url);
    return c != null ? c : find(contents, "Url", path);
  }

  static Date daysAgo(Object days, int hour) {
    Calendar c = today();
    c.add(Calendar.DATE, -((Number) days).intValue());
    c.set(Calendar.HOUR_OF_DAY, hour);
    return c.getTime();
  }

  static Calendar today() {
    Calendar c = Calendar.getInstance();
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c;
  }

  /** A container's videos of one type in the given order (START_DATE_DESC, START_DATE_ASC, VIEW_COUNT_DESC). */
  List<Map<String, Object>> containerVideos(Map<String, Object> container, String type, String order) {
    if (container == null) return List.of();
    Comparator<Map<String, Object>> cmp = "VIEW_COUNT_DESC".equals(order)
        ? Comparator.comparingLong(v -> -((Number) v.get("ViewCount")).longValue())
        : Comparator.comparing(v -> (Date) v.get("StartDate"));
    if ("START_DATE_DESC".equals(order) || order == null) cmp = cmp.reversed();
    return videos.stream().filter(v -> container.get("Id").equals(v.get("ContainerId")) && type.equals(v.get("VideoType")))
        .sorted(cmp).collect(Collectors.toList());
  }

  private List<Map<String, Object>> videos(DataFetchingEnvironment e) {
    List<Map<String, Object>> all = containerVideos(content(e.getArgument("url"), e.getArgument("path")), e.getArgument("type"), e.getArgument("order"));
    int size = Objects.requireNonNullElse(e.<Integer>getArgument("size"), PAGE_SIZE);
    int from = (Objects.requireNonNullElse(e.<Integer>getArgument("page"), 1) - 1) * size;
    return from < 0 || from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
  }

  /** GeoBlocking of the item with this id (content, video or live) and Globals:: properties, in the asked order. */
  private List<Map<String, Object>> contentProperties(String id, String names) {
    List<Map<String, Object>> answer = new ArrayList<>();
    for (String name : names.split(",")) {
      name = name.trim();
      List<Map<String, Object>> values = new ArrayList<>();
      if (name.startsWith("Globals::")) {
        for (Object country : list(((Map<?, ?>) cat.get("globals")).get(name))) {
          values.add(Map.of("IxName", country, "Selected", true, "Value", country));
        }
      } else if (name.equals("GeoBlocking")) {
        boolean blocked = geoBlocked(id);
        values.add(Map.of("IxName", "true", "Selected", blocked, "Value", "Evet"));
        values.add(Map.of("IxName", "false", "Selected", !blocked, "Value", "Hayır"));
      } else continue;
      answer.add(Map.of("IxName", name, "SelectValues", values));
    }
    return answer;
  }

  boolean geoBlocked(String id) {
    Map<?, ?> live = (Map<?, ?>) cat.get("live");
    Map<String, Object> item = id.equals(live.get("Id")) ? null : byId(videos, id);
    Object flag = id.equals(live.get("Id")) ? live.get("GeoBlocking")
        : item != null ? byId(contents, item.get("ContainerId")).get("GeoBlocking") : Optional.ofNullable(byId(contents, id)).map(c -> c.get("GeoBlocking")).orElse(false);
    return Boolean.TRUE.equals(flag);
  }

  /** This week's seven days (Monday .. Sunday) of the day plan; each programme runs until the next starts. */
  private List<Map<String, Object>> epg() {
    List<Map<String, Object>> plan = list(cat.get("epg")), days = new ArrayList<>();
    for (int d = 0; d < 7; d++) {
      Calendar day = today();
      day.add(Calendar.DATE, d - (day.get(Calendar.DAY_OF_WEEK) + 5) % 7);
      List<Map<String, Object>> items = new ArrayList<>();
      // The same plan from the catalogue is used for each of the seven days, so every day of the
      // week has identical programmes and times.
      for (int i = 0; i < plan.size(); i++) {
        Map<String, Object> p = plan.get(i), c = byId(contents, p.get("Ref")), item = new HashMap<>();
        item.put("Title", p.get("Title"));
        item.put("Tags", p.get("Tags"));
        item.put("StartDate", at(day, (String) p.get("Start")));
        item.put("EndDate", i + 1 < plan.size() ? at(day, (String) plan.get(i + 1).get("Start")) : at(day, "24:00"));
        item.put("Url", c != null ? c.get("Url") : p.get("Url"));
        item.put("SelfPath", c != null ? c.get("SelfPath") : p.get("Url"));
        item.put("Images", c != null ? c.get("Images") : List.of("epg.png"));
        item.put("Description", c != null ? c.get("Text") : p.get("Title"));
        items.add(item);
      }
      days.add(Map.of("Date", day.getTime(), "Items", items));
    }
    return days;
  }

  private static Date at(Calendar day, String hhmm) {
    Calendar c = (Calendar) day.clone();
    c.add(Calendar.MINUTE, Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3)));
    return c.getTime();
  }

  /** Slides name a video or content (Ref) whose fields they take, or carry their own. */
  private List<Map<String, Object>> slider() {
    List<Map<String, Object>> slides = new ArrayList<>();
    for (Map<String, Object> s : Cms.<Map<String, Object>>list(cat.get("slider"))) {
      Map<String, Object> slide = new HashMap<>(s), video = byId(videos, s.get("Ref"));
      Map<String, Object> ref = video != null ? video : byId(contents, s.get("Ref"));
      if (ref != null) {
        for (String k : List.of("Title", "Description", "Url", "Images")) slide.putIfAbsent(k, ref.get(k));
        slide.put("SelfPath", video != null ? video.get("Url") : ref.get("SelfPath"));
        slide.put("Video", video);
        if (video == null) slide.put("Description", ref.get("Text"));
      }
      slides.add(slide);
    }
    return slides;
  }

  /** trailers: contents that have trailers; series / programs: the running (not archive) ones. */
  private List<Map<String, Object>> sections() {
    List<Map<String, Object>> sections = new ArrayList<>();
    for (Map<String, Object> s : Cms.<Map<String, Object>>list(cat.get("sections"))) {
      String type = (String) s.get("Type");
      List<Map<String, Object>> items = contents.stream().filter(c -> type.equals("trailers")
          ? !containerVideos(c, "Trailer", null).isEmpty()
          : !Boolean.TRUE.equals(c.get("Archive")) && Boolean.TRUE.equals(c.get("IsSeries")) == type.equals("series"))
          .collect(Collectors.toList());
      sections.add(Map.of("Title", s.get("Title"), "Type", type, "Contents", items));
    }
    return sections;
  }
}
