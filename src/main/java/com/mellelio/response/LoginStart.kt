/*
 * Holds a login-start reply: a status flag, a message and a list of Data entries. Each Data entry
 * can be written to an Android Parcel and rebuilt from one. writeToParcel and
 * Creator.createFromParcel must keep the same field order, so change both together.
 */
package com.mellelio.response

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

data class LoginStart(
    val data: ArrayList<Data>,
    val status: Boolean,
    val message: String
) {
    class Data(
        val email: String,
        val institute_id: String,
        val student_id: String,
        val institute_logo: String,
        val institute_name: String,
        val username: String,
        val otp: Boolean
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(email)
            parcel.writeString(institute_id)
            parcel.writeString(student_id)
            parcel.writeString(institute_logo)
            parcel.writeString(institute_name)
            parcel.writeString(username)
            // otp is stored as the int 1 or 0, and createFromParcel turns any nonzero value back
            // into true.
            parcel.writeInt(if (otp) 1 else 0)
        }

        class Creator : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                // Each readString result is asserted non-null, so a parcel holding a null string
                // throws here instead of building Data.
                return Data(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = Creator()
        }

    }

}
