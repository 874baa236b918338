/*
 * Holds a list of entries and parcels it as a count followed by each entry written inline, which
 * the creator reads back using that count.
 */
package com.lornelix.common.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class HenLineList(
    val list: List<HenLineItem> = emptyList()
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(list.size)
        list.forEach {
            // Entries carry no type header, so reading must call the entry creator directly, as
            // below.
            it.writeToParcel(parcel, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<HenLineList> {
            override fun createFromParcel(parcel: Parcel): HenLineList {
                // A count of 0 yields an empty list.
                val size = parcel.readInt()
                val list = ArrayList<HenLineItem>(size)
                repeat(size) {
                    list.add(HenLineItem.CREATOR.createFromParcel(parcel))
                }
                return HenLineList(list)
            }

            override fun newArray(size: Int): Array<HenLineList?> {
                return arrayOfNulls(size)
            }
        }
    }
}
