/*
 * Wraps a single list of topic strings under the property name Topic.
 */
package com.mellelio.response

data class TopicResponse(
        val Topic: List<String>
)
