package selsano.view.data.model.response.geo.location

/** country: ISO code of the caller's country, e.g. "TR". */
class GeoLocationResponse(val country: String? = null)
