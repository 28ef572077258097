/*
 * A form link of a content: title, address and images, all optional.
 */
package selsano.view.data.model.internal.detail

class ApplicationForm(val title: String? = null, val url: String? = null, val images: List<String>? = null)
