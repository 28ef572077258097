/*
 * Update check answer: whether an update exists, whether it is mandatory, and the dialog's text.
 */
package selsano.view.data.model.response

class ForceUpdate(val updateAvailable: Boolean, val forceUpdate: Boolean, val message: String, val title: String)
