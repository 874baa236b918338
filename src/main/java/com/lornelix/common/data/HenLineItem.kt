/*
 * Describes one selectable list entry with id, name and logic text, plus selection and loading
 * flags, and makes it both Kotlin-serializable and passable through an Android Parcel.
 */
package com.lornelix.common.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class HenLineItem(
    val id: String,
    val name: String,
    val logic: String,
    val isSelected: Boolean = false,
    val isLoading: Boolean = false
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(logic)
        // Booleans are written as 1 or 0 ints, and the reader treats any non-zero value as true.
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeInt(if (isLoading) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<HenLineItem> {
            override fun createFromParcel(parcel: Parcel): HenLineItem {
                // Fields are read back in exactly the order they were written, and a null string
                // fails the !! check.
                return HenLineItem(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<HenLineItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
