package selsano.view.data.model.internal.common

/** One recycler row: itemType picks the view holder, data is what it shows (null for fixed rows). */
class GenericRvModel<T>(val itemType: Int, val data: T?)
