/*
 * One day of the guide: its name, date text and programmes.
 */
package selsano.view.data.model.internal.tv_guide

class EpgByDay(val dayName: String, val dateText: String, val epgContents: List<EpgContent>)
