/*
 * Two constant key names for category and keyword ad targeting.
 */
package selsano.view.util

/** Custom targeting keys of the Ad Manager requests. */
object PublisherRequestConfigurations {
    const val KEY_CATEGORY_NAME = "category"
    const val KEY_KEYWORD = "keyword"
}
