package selsano.view.data.model.request

/** Sort order of a content's video lists. */
enum class DataOrder { START_DATE_DESC, START_DATE_ASC, VIEW_COUNT_DESC }
