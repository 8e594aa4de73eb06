/*
 * Holds a response with a status flag, a message and a Data payload of contact, name and logo
 * strings. Data can be flattened into an Android Parcel and rebuilt from one, so it can be passed
 * between components. writeToParcel and createFromParcel must handle the ten fields in the same
 * order.
 */
package com.mellelio.response

import android.os.Parcel
import android.os.Parcelable

data class InitHome(
    val `data`: Data,
    val message: String,
    val status: Boolean
) {
    data class Data(
        val address: String,
        val alternate_number: String,
        val email: String,
        val first_name: String,
        val institute_logo: String,
        val institute_name: String,
        val last_name: String,
        val mobile_number: String,
        val student_logo: String,
        val student_id: String
    ) : Parcelable {
        /**
         * Returns 0 because the parcel holds only strings and no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes all ten fields in constructor order, from address to student_id. The flags value
         * is ignored.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(address)
            dest.writeString(alternate_number)
            dest.writeString(email)
            dest.writeString(first_name)
            dest.writeString(institute_logo)
            dest.writeString(institute_name)
            dest.writeString(last_name)
            dest.writeString(mobile_number)
            dest.writeString(student_logo)
            dest.writeString(student_id)
        }

        /**
         * Android locates the creator through a static field named CREATOR, so the companion
         * carries that name.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            // Fields are read back in the order writeToParcel wrote them
            override fun createFromParcel(parcel: Parcel): Data {
                // All ten values are strings, so swapping the order in either method would put the
                // wrong text in a field without any error. The !! throws if a null string is read
                // back.
                return Data(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            /**
             * Returns an array of nulls of the given length for the parcel to fill; for example,
             * size 3 gives three null slots.
             */
            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }
}
