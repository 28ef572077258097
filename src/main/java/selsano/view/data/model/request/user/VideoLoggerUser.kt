package selsano.view.data.model.request.user

/** Watch position of a user (userId = email) in a video part: totalTime is the position reached (s). */
class VideoLoggerUser(val userId: String?, val partId: String?, val partNumber: Int, val totalTime: Int)
