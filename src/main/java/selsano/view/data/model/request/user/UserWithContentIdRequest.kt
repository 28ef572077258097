/*
 * Pairs a user's email with a content id in one request body.
 */
package selsano.view.data.model.request.user

class UserWithContentIdRequest(val email: String, val contentId: String)
