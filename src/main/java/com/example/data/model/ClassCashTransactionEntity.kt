/*
 * Immutable record of one cash movement for a class; amount and balanceAfter are whole Long
 * values, and timestamp defaults to construction time in milliseconds.
 */
package com.example.data.model

data class ClassCashTransactionEntity(
    val id: String,
    val classId: String,
    val type: String,
    val category: String,
    val amount: Long,
    val description: String,
    val referenceNumber: String,
    val proofUrl: String = "",
    val balanceAfter: Long, // Running balance snapshot
    val timestamp: Long = System.currentTimeMillis(),
    val createdByName: String
)
