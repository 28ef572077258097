/*
 * Raw search answer: promoted and regular items, each list nullable, with every item field
 * optional. SearchResult.create turns these items into app results.
 */
package selsano.view.data.model.response.search

class SearchResponse(val promotedItems: List<SearchItem>? = null, val items: List<SearchItem>? = null)

/** contentType: a SearchContentType name. */
class SearchItem(
    val id: String? = null,
    val contentType: String? = null,
    val title: String? = null,
    val containerUrl: String? = null,
    val selfPath: String? = null,
    val url: String? = null,
    val videoUrl: String? = null,
    val images: List<String>? = null,
    val day: String? = null,
    val time: String? = null,
    val label: String? = null
)
