package com.example.data.repository

import com.example.data.model.AuditLogEntity
import com.example.data.model.NotificationEntity
import com.example.data.model.SavingsTransactionEntity
import java.util.UUID

suspend fun TabunganKelasRepository.recordSavingsWithdrawal(
    amount: Long,
    studentId: String,
    description: String,
    paymentMethod: String,
    createdByName: String
): Result<SavingsTransactionEntity> {
    // Same 1000 minimum as deposits; smaller amounts return a failed Result before any read or
    // write.
    if (amount < 1000L) {
        return Result.failure(IllegalArgumentException("Nominal penarikan minimal Rp 1.000"))
    }

    // Unlike a deposit, a withdrawal never creates an account; a missing one is a failure.
    val existingAccount = savingsDao.getAccountByStudentIdDirect(studentId)
        ?: return Result.failure(IllegalStateException("Rekening tabungan siswa tidak ditemukan"))

    // Withdrawing the whole balance is allowed, so balances stay at or above zero: 5000 minus 5000
    // leaves 0, while 6000 fails and reports the current balance.
    if (existingAccount.balance < amount) {
        return Result.failure(IllegalStateException("Saldo tidak mencukupi untuk penarikan ini! Saldo saat ini: Rp ${existingAccount.balance}"))
    }

    // Get updated balance
    val newBalance = existingAccount.balance - amount
    val updatedAccount = existingAccount.copy(balance = newBalance)
    savingsDao.updateAccount(updatedAccount)

    // Record the transaction
    val savingsTx = SavingsTransactionEntity(
        id = UUID.randomUUID().toString(),
        accountId = existingAccount.id,
        studentId = studentId,
        type = "WITHDRAWAL",
        amount = amount,
        description = description.ifBlank { "Penarikan Tabungan" },
        reference = generateRef("TARIK"),
        paymentMethod = paymentMethod,
        balanceAfter = newBalance,
        timestamp = System.currentTimeMillis(),
        createdBy = createdByName
    )
    // balanceAfter equals the balance just stored on the account.
    savingsDao.insertTransaction(savingsTx)

    // Log audit trail
    auditLogDao.insertAuditLog(
        AuditLogEntity(
            id = UUID.randomUUID().toString(),
            userId = "user",
            userName = createdByName,
            action = "TARIK TABUNGAN",
            entityType = "SAVINGS",
            entityId = savingsTx.id,
            details = "Tarik tabungan Rp $amount untuk siswa ID: $studentId. Saldo setelah: Rp $newBalance"
        )
    )

    // Add notification
    notificationDao.insertNotification(
        NotificationEntity(
            id = UUID.randomUUID().toString(),
            userId = studentId,
            title = "Penarikan Tabungan Berhasil",
            message = "Penarikan tabungan Rp $amount telah berhasil. Sisa saldo Anda: Rp $newBalance",
            type = "SAVINGS"
        )
    )

    return Result.success(savingsTx)
}
