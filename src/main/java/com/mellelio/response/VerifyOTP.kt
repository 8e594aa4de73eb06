/*
 * Models a status-and-message response whose nested Data record can be flattened into and rebuilt
 * from an Android Parcel.
 */
package com.mellelio.response

import android.os.Parcel
import android.os.Parcelable

data class VerifyOTP(
    val data: Data,
    val message: String,
    val status: Boolean
)
{
    data class Data(
        val address: String,
        val email: String,
        val first_name: String,
        val last_name: String,
        val profile_image: String,
        val student_id: String
    ):Parcelable
    {
        // Zero means no special objects such as file descriptors are written.
        override fun describeContents(): Int {
            return 0
        }

        // Writes the six strings in declaration order; createFromParcel reads them back by
        // position, so any reordering here needs the same change there.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel)
            {
                writeString(address)
                writeString(email)
                writeString(first_name)
                writeString(last_name)
                writeString(profile_image)
                writeString(student_id)
            }
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                // Reads the strings in write order; a null read throws a NullPointerException
                // through !!.
                return Data(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }
}
