package com.mellelio.response

import android.os.Parcel
import android.os.Parcelable

/**
 * One row of the reports list. Parcelable, so ReportAdapter can hand the whole report to
 * ViewReportActivity as the "data" extra.
 */
data class Report(
    val exam_id: String,
    val examassign_till: String,
    val examquestion: String,
    val resutl_id: String,
    val student_attempt: String
) : Parcelable {

    /**
     * Write order must match createFromParcel exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(exam_id)
        parcel.writeString(examassign_till)
        parcel.writeString(examquestion)
        parcel.writeString(resutl_id)
        parcel.writeString(student_attempt)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Report> {
        override fun createFromParcel(parcel: Parcel): Report {
            return Report(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Report?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Report> = Creator()
    }

}
