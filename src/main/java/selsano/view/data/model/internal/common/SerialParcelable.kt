/*
 * Makes serializable data classes Parcelable by writing each one as a single serialized blob.
 * serialCreator builds the matching CREATOR that reads it back.
 */
package selsano.view.data.model.internal.common

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/** Parcelable through Java serialization: the object is written whole with writeSerializable. */
interface SerialParcelable : Parcelable, Serializable {
    override fun describeContents() = 0
    /**
     * Every property value must itself be serializable, or writing throws
     * NotSerializableException.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)
}

inline fun <reified T : Serializable> serialCreator() = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel) = source.readSerializable() as T
    override fun newArray(size: Int) = arrayOfNulls<T>(size)
}
