/*
 * Immutable record of one audited action; timestamp defaults to the epoch-millisecond time at
 * construction.
 */
package com.example.data.model

data class AuditLogEntity(
    val id: String,
    val userId: String,
    val userName: String,
    val action: String,
    val entityType: String,
    val entityId: String,
    val details: String,
    val timestamp: Long = System.currentTimeMillis()
)
