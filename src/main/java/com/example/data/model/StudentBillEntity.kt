package com.example.data.model

/**
 * A bill starts UNPAID with paidAmount zero unless both are given.
 */
data class StudentBillEntity(
    val id: String,
    val studentId: String,
    val feeTypeId: String,
    val billingPeriod: String,
    val amount: Long, // Amount required for this bill
    val paidAmount: Long = 0L, // Amount settled
    val status: String = "UNPAID",
    val dueDate: String
)
