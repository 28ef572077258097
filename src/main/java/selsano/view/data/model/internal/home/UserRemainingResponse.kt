package selsano.view.data.model.internal.home

/** A video the user stopped watching: duration is the position reached (s), mediaFile its media url. */
class UserRemainingResponse(
    val contentId: String? = null,
    val title: String? = null,
    val image: String? = null,
    val url: String? = null,
    val duration: Int? = null,
    val mediaFile: String? = null,
    val containerTitle: String? = null,
    val containerUrl: String? = null,
    val containerSelfPath: String? = null
)
