/*
 * Declares a stickyId property of any type for implementers to supply.
 */
package com.mellelio.examRecycler

interface StickyHeader {

    val stickyId: Any

}
