/*
 * Carries one student's exam report: exam and student details, marks and time totals, and a list
 * of per-subject results.
 */
package com.mellelio.response

import com.mellelio.adapter.SubjectReport

/**
 * total_get_marks is a String while total_marks is an Int, so comparing them needs a conversion
 * first.
 */
data class ViewReportResponse(
    val exam_duration: Int,
    val exam_name: String,
    val exam_status: String,
    val group_name: String,
    val status: Boolean,
    val stu_address: String,
    val stu_email: String,
    val stu_enrollment: String,
    val stu_mobile: String,
    val stu_name: String,
    val total_get_marks: String,
    val total_marks: Int,
    val total_time: Int,
    val subject_data: List<SubjectReport>
)
