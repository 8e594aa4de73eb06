/*
 * Holds one exam record of strings plus a status flag and lets Android pass it between components
 * through a Parcel. writeToParcel writes the fields in a fixed order, and the nested Creator,
 * exposed as CREATOR, reads them back in that same order. Any field that is added or moved must
 * change in both places.
 */
package com.mellelio.response

import android.os.Parcel
import android.os.Parcelable

data class Exam(
    val exam_web_url: String,
    val assign_from: String,
    val assign_till: String,
    val assigned_exam_id: String,
    val exam_attempts: String,
    val exam_duration: String,
    val exam_name: String,
    val test_status: Boolean,
    val total_marks: String,
    val total_questions: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(exam_web_url)
        parcel.writeString(assign_from)
        parcel.writeString(assign_till)
        parcel.writeString(assigned_exam_id)
        parcel.writeString(exam_attempts)
        parcel.writeString(exam_duration)
        parcel.writeString(exam_name)
        // The flag travels as 1 or 0, and createFromParcel turns any nonzero int back into true.
        parcel.writeInt(if (test_status) 1 else 0)
        parcel.writeString(total_marks)
        parcel.writeString(total_questions)
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Exam> {
        // Fields are read back in the order writeToParcel wrote them
        override fun createFromParcel(parcel: Parcel): Exam {
            // Each readString() is forced non-null with !!, so a null string in the parcel throws
            // here.
            return Exam(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Exam?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Exam> = Creator()
    }

}
