/*
 * Fetches text pages through GraphQLManager.graphQLService.getTextByUrl. Every method passes a
 * path, either the caller's url or a fixed path, together with the same success lambda and a
 * TextByUrlErrorHandler wrapping onError. The success lambda reads data?.text()?.Text(). If any
 * step is null it calls onError(null), so callers get either non-null text or an error.
 */
package selsano.view.data.repository

import selsano.view.data.remote.graphql.GraphQLManager

/**
 * The constructor is private, so instances come only from newInstance.
 */
class SelsaNoRepository private constructor() : BaseRepository() {

    companion object {

        /**
         * Each call returns a new repository, not a shared one.
         */
        fun newInstance() = SelsaNoRepository()
    }

    /**
     * The url is forwarded unchanged.
     */
    fun getTextByUrl(
        url: String,
        onError: (String?) -> Unit,
        onSuccess: (text: String) -> Unit
    ) {

        GraphQLManager.graphQLService.getTextByUrl(
            url,
            { data ->

                data?.text()?.Text()?.let {
                    // let returns the Unit from onSuccess, which is not null, so the elvis branch
                    // runs only when the text chain is null.
                    onSuccess(it)
                } ?: onError.invoke(null)
            },
            TextByUrlErrorHandler(onError)
        )
    }

    /**
     * Same as getTextByUrl, with a fixed path.
     */
    fun getLegalStatementsText(
        onError: (String?) -> Unit,
        onSuccess: (text: String) -> Unit
    ) {

        GraphQLManager.graphQLService.getTextByUrl(
            "/mobil-uyelik-sozlesmesi",
            { data ->

                data?.text()?.Text()?.let {
                    onSuccess(it)
                } ?: onError.invoke(null)
            },
            TextByUrlErrorHandler(onError)
        )
    }

    /**
     * Same as getTextByUrl, with a fixed path.
     */
    fun getAdText(
        onError: (String?) -> Unit,
        onSuccess: (text: String) -> Unit
    ) {

        GraphQLManager.graphQLService.getTextByUrl(
            "/reklam",
            { data ->

                data?.text()?.Text()?.let {
                    onSuccess(it)
                } ?: onError.invoke(null)
            },
            TextByUrlErrorHandler(onError)
        )
    }

    /**
     * Same as getTextByUrl, with a fixed path.
     */
    fun getTagText(
        onError: (String?) -> Unit,
        onSuccess: (text: String) -> Unit
    ) {

        GraphQLManager.graphQLService.getTextByUrl(
            "/kunye",
            { data ->

                data?.text()?.Text()?.let {
                    onSuccess(it)
                } ?: onError.invoke(null)
            },
            TextByUrlErrorHandler(onError)
        )
    }

    /**
     * Same as getTextByUrl, with a fixed path.
     */
    fun getAudienceRepresentativeText(
        onError: (String?) -> Unit,
        onSuccess: (text: String) -> Unit
    ) {

        GraphQLManager.graphQLService.getTextByUrl(
            "/izleyici-temsilcisi",
            { data ->

                data?.text()?.Text()?.let {
                    onSuccess(it)
                } ?: onError.invoke(null)
            },
            TextByUrlErrorHandler(onError)
        )
    }

    /**
     * Same as getTextByUrl, with a fixed path.
     */
    fun getContactText(
        onError: (String?) -> Unit,
        onSuccess: (text: String) -> Unit
    ) {

        GraphQLManager.graphQLService.getTextByUrl(
            "/iletisim",
            { data ->

                data?.text()?.Text()?.let {
                    onSuccess(it)
                } ?: onError.invoke(null)
            },
            TextByUrlErrorHandler(onError)
        )
    }
}
