/*
 * Login body built from a Facebook account: its id, email and names.
 */
package selsano.view.data.model.request.user

class FaceLoginRequest(val fbId: String, val email: String, val firstName: String, val lastName: String)
