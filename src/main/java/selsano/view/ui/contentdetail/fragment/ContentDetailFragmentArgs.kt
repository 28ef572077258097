/*
 * Carries the content detail screen's single required Content argument between a navigation call
 * and the receiving fragment. toBundle stores it under the "content" key, and fromBundle reads
 * that same key back, so the key must stay identical in both methods. Storage uses putParcelable
 * or putSerializable, depending on which interface Content implements. fromBundle throws if the
 * key is missing or holds null.
 */
package selsano.view.ui.contentdetail.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import selsano.view.data.model.internal.common.Content

data class ContentDetailFragmentArgs(
    val content: Content
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked before Serializable, so a Content implementing both interfaces is
        // written as a Parcelable.
        if (Parcelable::class.java.isAssignableFrom(Content::class.java)) {
            result.putParcelable("content", this.content as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Content::class.java)) {
            result.putSerializable("content", this.content as Serializable)
        } else {
            throw UnsupportedOperationException(Content::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ContentDetailFragmentArgs {
            // The class loader is set before reading so the bundle can unmarshal Content with the
            // app's own classes.
            bundle.classLoader = ContentDetailFragmentArgs::class.java.classLoader
            val __content : Content?
            if (bundle.containsKey("content")) {
                if (Parcelable::class.java.isAssignableFrom(Content::class.java) ||
                        Serializable::class.java.isAssignableFrom(Content::class.java)) {
                    __content = bundle.get("content") as Content?
                } else {
                    throw UnsupportedOperationException(Content::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but maps to null is rejected as well, so the constructor
                // always receives a non-null Content.
                if (__content == null) {
                    throw IllegalArgumentException("Argument \"content\" is marked as non-null " +
                            "but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"content\" is missing and " +
                        "does not have an android:defaultValue")
            }
            return ContentDetailFragmentArgs(__content)
        }
    }
}
