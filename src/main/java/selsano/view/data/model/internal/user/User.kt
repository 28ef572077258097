package selsano.view.data.model.internal.user

/** The logged-in user, stored as JSON (Gson). */
class User(
    val id: String? = null,
    val email: String? = null,
    var fullName: String? = null,
    var profileImagePath: String? = null
)
