package com.example.data.repository

import com.example.data.model.AuditLogEntity
import com.example.data.model.NotificationEntity
import com.example.data.model.SavingsAccountEntity
import com.example.data.model.SavingsTransactionEntity
import java.util.UUID

suspend fun TabunganKelasRepository.recordSavingsDeposit(
    amount: Long,
    studentId: String,
    description: String,
    paymentMethod: String,
    createdByName: String
): Result<SavingsTransactionEntity> {
    // Amounts below 1000, zero and negatives included, return a failed Result and write nothing.
    if (amount < 1000L) {
        return Result.failure(IllegalArgumentException("Nominal setoran minimal Rp 1.000"))
    }

    val existingAccount = savingsDao.getAccountByStudentIdDirect(studentId)
    // A first deposit creates the account, so deposits never fail for a missing account.
    val selectedAccount = existingAccount ?: run {
        // Create default random account number
        val generatedAccountNumber = "7726 ${(1000..9999).random()} ${(1000..9999).random()}"
        val newAccount = SavingsAccountEntity(
            id = UUID.randomUUID().toString(),
            studentId = studentId,
            accountNumber = generatedAccountNumber,
            balance = 0L
        )
        // The new row is stored at zero before the update below raises it to the deposit amount.
        savingsDao.insertAccount(newAccount)
        newAccount
    }

    // Get updated balance
    val newBalance = selectedAccount.balance + amount
    // For example, balance 5000 plus a 2000 deposit stores 7000, the same value saved as
    // balanceAfter.
    val updatedAccount = selectedAccount.copy(balance = newBalance)
    savingsDao.updateAccount(updatedAccount)

    // Record the transaction
    val savingsTx = SavingsTransactionEntity(
        id = UUID.randomUUID().toString(),
        accountId = selectedAccount.id,
        studentId = studentId,
        type = "DEPOSIT",
        amount = amount,
        description = description.ifBlank { "Setoran Tabungan" },
        reference = generateRef("TAB"),
        paymentMethod = paymentMethod,
        balanceAfter = newBalance,
        timestamp = System.currentTimeMillis(),
        createdBy = createdByName
    )
    savingsDao.insertTransaction(savingsTx)

    // Log audit trail
    auditLogDao.insertAuditLog(
        AuditLogEntity(
            id = UUID.randomUUID().toString(),
            userId = "user",
            userName = createdByName,
            action = "SETOR TABUNGAN",
            entityType = "SAVINGS",
            entityId = savingsTx.id,
            details = "Setor tabungan Rp $amount untuk siswa ID: $studentId. Saldo setelah: Rp $newBalance"
        )
    )

    // Add notification
    notificationDao.insertNotification(
        NotificationEntity(
            id = UUID.randomUUID().toString(),
            userId = studentId,
            title = "Setoran Tabungan Berhasil",
            message = "Setoran sebesar Rp $amount berhasil dicatat. Saldo Anda saat ini: Rp $newBalance",
            type = "SAVINGS"
        )
    )

    return Result.success(savingsTx)
}
