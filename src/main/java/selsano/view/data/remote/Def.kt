/*
 * API, GraphQL and geo urls are getters over BASE_URL, so reassigning BASE_URL redirects them all
 * at once.
 */
package selsano.view.data.remote

/** Server addresses. BASE_URL is a setting: the backend stand-in on this machine unless the start command says otherwise. */
object Def {

    var BASE_URL: String = System.getProperty("selsano.backend") ?: "http://127.0.0.1:8089/"

    /** Root of the public web site, used for share links. */
    var WEB_URL: String? = null

    val API_URL get() = BASE_URL + "api/"
    val GRAPHQL_URL get() = BASE_URL + "graphql"
    val GEO_URL get() = BASE_URL + "geo/"

    fun getSharableUrl(url: String?): String? {
        // Links starting with http pass through unchanged. Other links are joined to WEB_URL, or
        // to BASE_URL when WEB_URL is unset, with leading slashes removed, so "/a/b" becomes root
        // + "a/b".
        if (url == null || url.startsWith("http")) return url
        return (WEB_URL ?: BASE_URL) + url.trimStart('/')
    }

    fun getImageUrl(imageName: String): String = BASE_URL + "images/" + imageName
}
