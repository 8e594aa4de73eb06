/*
 * Lists row kinds; ExamItem reports SIMPLE_TEXT's ordinal as its type.
 */
package com.mellelio.examRecycler

enum class ItemType {
    SIMPLE_TEXT,
    STICKY
}
