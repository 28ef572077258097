package selsano.view.data.model.response.common

/** The backend's envelope: {"data": ...}. */
class DataResponse<T>(val data: T? = null)
