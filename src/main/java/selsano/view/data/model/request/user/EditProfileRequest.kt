/*
 * Profile update body. email is required; the name and password fields are optional.
 */
package selsano.view.data.model.request.user

class EditProfileRequest(
    val name: String?,
    val lastName: String?,
    val email: String,
    val oldPassword: String?,
    val newPassword: String?,
    val newPassword2: String?
)
