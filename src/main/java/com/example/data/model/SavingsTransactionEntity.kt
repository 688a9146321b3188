/*
 * Records one movement on a savings account, linked to both the account and the student; the
 * caller supplies balanceAfter, since nothing here derives it from amount or type, and the
 * timestamp defaults to construction time.
 */
package com.example.data.model

data class SavingsTransactionEntity(
    val id: String,
    val savingsAccountId: String,
    val studentId: String,
    val type: String,
    val amount: Long,
    val description: String,
    val referenceNumber: String,
    val paymentMethod: String = "TUNAI",
    val proofUrl: String = "",
    val balanceAfter: Long, // Balance after transaction
    val timestamp: Long = System.currentTimeMillis(),
    val createdByName: String
)
