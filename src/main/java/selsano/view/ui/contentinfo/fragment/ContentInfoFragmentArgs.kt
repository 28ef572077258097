/*
 * Carries the single required ContentInfo argument of a navigation destination between a typed
 * object and a Bundle. toBundle writes it under the key "contentInfo" and fromBundle reads that
 * same key back, so the two must keep using the same key for a value to survive the round trip.
 */
package selsano.view.ui.contentinfo.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import selsano.view.data.model.internal.detail.ContentInfo

data class ContentInfoFragmentArgs(
    val contentInfo: ContentInfo
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The test is on the declared class, not on the instance, so the same branch is taken on
        // every call; Parcelable wins when ContentInfo implements both.
        if (Parcelable::class.java.isAssignableFrom(ContentInfo::class.java)) {
            result.putParcelable("contentInfo", this.contentInfo as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ContentInfo::class.java)) {
            result.putSerializable("contentInfo", this.contentInfo as Serializable)
        } else {
            throw UnsupportedOperationException(ContentInfo::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ContentInfoFragmentArgs {
            // Set before reading so the bundle can resolve the app's own classes when it unparcels
            // the stored value.
            bundle.setClassLoader(ContentInfoFragmentArgs::class.java.classLoader)
            val contentInfo : ContentInfo?
            if (bundle.containsKey("contentInfo")) {
                if (Parcelable::class.java.isAssignableFrom(ContentInfo::class.java) ||
                    Serializable::class.java.isAssignableFrom(ContentInfo::class.java)) {
                    contentInfo = bundle.get("contentInfo") as ContentInfo?
                } else {
                    throw UnsupportedOperationException(ContentInfo::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but maps to null is rejected just like a missing key,
                // which keeps the constructor's non-null parameter valid.
                if (contentInfo == null) {
                    throw IllegalArgumentException("Argument \"contentInfo\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"contentInfo\" is missing and does not have an android:defaultValue")
            }
            return ContentInfoFragmentArgs(contentInfo)
        }
    }
}
