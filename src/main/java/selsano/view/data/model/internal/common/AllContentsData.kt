/*
 * Four optional Content lists, for current and archived series and programmes, carried together.
 */
package selsano.view.data.model.internal.common

class AllContentsData(
    val series: List<Content>? = null,
    val programs: List<Content>? = null,
    val archiveSeries: List<Content>? = null,
    val archivePrograms: List<Content>? = null
)
