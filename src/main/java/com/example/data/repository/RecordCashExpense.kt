package com.example.data.repository

import com.example.data.model.AuditLogEntity
import com.example.data.model.ClassCashTransactionEntity

import java.util.UUID

import kotlinx.coroutines.flow.first

/**
 * Records a class cash expense.
 */
suspend fun TabunganKelasRepository.recordCashExpense(
    amount: Long,
    classId: String,
    category: String,
    description: String,
    createdByName: String
): Result<ClassCashTransactionEntity> {
    if (amount < 1000L) {
        return Result.failure(IllegalArgumentException("Nominal pengeluaran kas minimal Rp 1.000"))
    }

    // Check current cash balance
    val cashTxList = getAllCashTransactions().first()
    // The balance is rebuilt from the full history: INCOME adds and every other type subtracts.
    // For example, incomes of 100,000 and an expense of 30,000 give 70,000.
    val currentCashBalance = cashTxList.sumOf { tx ->
        if (tx.type == "INCOME") tx.amount else -tx.amount
    }

    // An expense equal to the balance is allowed and leaves 0. Anything larger fails without
    // writing.
    if (currentCashBalance < amount) {
        return Result.failure(IllegalStateException("Saldo kas kelas tidak mencukupi! Saldo saat ini: Rp $currentCashBalance"))
    }

    val newBalance = currentCashBalance - amount
    // balanceAfter records the running balance, for example 70,000 - 20,000 = 50,000. A blank
    // description falls back to a default.
    val tx = ClassCashTransactionEntity(
        id = UUID.randomUUID().toString(),
        classId = classId,
        type = "EXPENSE",
        category = category,
        amount = amount,
        description = description.ifBlank { "Pengeluaran Kas Kelas" },
        referenceNo = generateRef("KAS-OUT"),
        balanceAfter = newBalance,
        timestamp = System.currentTimeMillis(),
        createdByName = createdByName
    )
    cashDao.insertCashTransaction(tx)

    auditLogDao.insertAuditLog(
        AuditLogEntity(
            id = UUID.randomUUID().toString(),
            userId = "user",
            userName = createdByName,
            activityType = "PENGELUARAN KAS",
            referenceType = "CASH",
            referenceId = tx.id,
            description = "Pengeluaran kas Rp $amount ($category). Sisa saldo kas: Rp $newBalance"
        )
    )

    return Result.success(tx)
}
