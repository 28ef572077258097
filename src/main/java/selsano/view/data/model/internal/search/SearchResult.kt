/*
 * A search hit in the app's own form, built from a raw SearchItem.
 */
package selsano.view.data.model.internal.search

import selsano.view.data.model.response.search.SearchContentType
import selsano.view.data.model.response.search.SearchItem

/** containerUrl/selfPath address the container (series, programme, film); url/videoUrl a video result. */
class SearchResult(
    val id: String,
    val contentType: SearchContentType,
    val title: String? = null,
    val containerUrl: String? = null,
    val selfPath: String? = null,
    val url: String? = null,
    val videoUrl: String? = null,
    val imageUrl: String? = null,
    val day: String? = null,
    val time: String? = null,
    val label: String? = null
) {
    companion object {
        /** Null for an item without id or with an unknown content type. */
        fun create(item: SearchItem): SearchResult? {
            val id = item.id ?: return null
            // The name must match exactly. "Episode" matches, while "episode" or a type missing
            // from the enum gives null, and the item is dropped.
            val type = SearchContentType.values().firstOrNull { it.name == item.contentType } ?: return null
            // Only the first image is kept, as imageUrl, and it is null when the list is null or
            // empty. The other fields are copied as they are.
            return SearchResult(
                id, type, item.title, item.containerUrl, item.selfPath, item.url, item.videoUrl,
                item.images?.firstOrNull(), item.day, item.time, item.label
            )
        }
    }
}
