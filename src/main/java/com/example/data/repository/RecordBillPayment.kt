package com.example.data.repository

import com.example.data.model.AuditLogEntity
import com.example.data.model.NotificationEntity
import com.example.data.model.PaymentEntity

import java.util.UUID

/**
 * Records a payment/settlement for a student billing.
 */
suspend fun TabunganKelasRepository.recordBillPayment(
    studentId: String,
    billId: String,
    amount: Long,
    paymentMethod: String,
    notes: String,
    createdByName: String
): Result<PaymentEntity> {
    // Amounts under 1,000 are rejected before the bill is looked up, so nothing is written.
    if (amount < 1000L) {
        return Result.failure(IllegalArgumentException("Nominal pembayaran minimal Rp 1.000"))
    }

    val bill = feeDao.getBillById(billId)
        ?: return Result.failure(IllegalStateException("Tagihan tidak ditemukan!"))

    val currentTotalPaid = bill.paidAmount
    // Remaining balance of the bill. For example, a 50,000 bill with 20,000 already paid leaves
    // 30,000, so a 35,000 payment is refused.
    val remaining = bill.amount - currentTotalPaid

    if (amount > remaining) {
        return Result.failure(IllegalArgumentException("Nominal pembayaran (Rp $amount) melebihi sisa tagihan (Rp $remaining)"))
    }

    val newPaidAmount = currentTotalPaid + amount
    // Paying exactly the remaining amount marks the bill PAID (20,000 + 30,000 = 50,000). Any
    // smaller payment leaves it PARTIAL.
    val newStatus = if (newPaidAmount >= bill.amount) "PAID" else "PARTIAL"

    // Update bill
    val updatedBill = bill.copy(
        paidAmount = newPaidAmount,
        status = newStatus
    )
    // Only validation errors come back as Result.failure. Exceptions from the DAO calls propagate
    // to the caller.
    feeDao.updateBill(updatedBill)

    // Create payment entity
    val payment = PaymentEntity(
        id = UUID.randomUUID().toString(),
        studentId = studentId,
        billId = billId,
        amount = amount,
        paymentMethod = paymentMethod,
        referenceNo = generateRef("PAY"),
        description = notes,
        createdAt = System.currentTimeMillis(),
        createdByName = createdByName
    )
    feeDao.insertPayment(payment)

    auditLogDao.insertAuditLog(
        AuditLogEntity(
            id = UUID.randomUUID().toString(),
            userId = "user",
            userName = createdByName,
            activityType = "PEMBAYARAN TAGIHAN",
            referenceType = "PAYMENT",
            referenceId = payment.id,
            description = "Mencatat pembayaran Rp $amount untuk tagihan periode ${bill.billingPeriod}. Status: $newStatus"
        )
    )

    notificationDao.insertNotification(
        NotificationEntity(
            id = UUID.randomUUID().toString(),
            studentId = studentId,
            title = "Pembayaran Diterima",
            message = "Pembayaran Rp $amount untuk tagihan ${bill.billingPeriod} berhasil diverifikasi ($newStatus).",
            category = "PAYMENT"
        )
    )

    return Result.success(payment)
}
