/*
 * Email and password login body; rsaEncryptedPin is the only optional field.
 */
package selsano.view.data.model.request.user

class LoginRequest(
    val emailAddress: String,
    val password: String,
    val captchaResponse: String,
    val requestTime: String,
    val rsaEncryptedPin: String?
)
