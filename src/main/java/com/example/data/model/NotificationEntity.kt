/*
 * Holds one notification for a user; unless given, it is of type "INFO", unread, and stamped with
 * the epoch milliseconds at the moment it is constructed.
 */
package com.example.data.model

data class NotificationEntity(
    val id: String,
    val userId: String,
    val title: String,
    val message: String,
    val type: String = "INFO",
    val isRead: Boolean = false,
    val timestamp: Long = System.currentTimeMillis()
)
