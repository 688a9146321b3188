/*
 * Records one payment by a student against a bill as a value of read-only fields; amount is a
 * whole-number Long, method defaults to "TUNAI", proof and notes to empty, and the timestamp to
 * construction time.
 */
package com.example.data.model

data class PaymentEntity(
    val id: String,
    val studentId: String,
    val billId: String,
    val amount: Long,
    val paymentMethod: String = "TUNAI",
    val referenceNumber: String,
    val proofUrl: String = "",
    val notes: String = "",
    val timestamp: Long = System.currentTimeMillis(),
    val createdByName: String
)
