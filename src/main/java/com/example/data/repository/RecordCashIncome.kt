package com.example.data.repository

import com.example.data.model.AuditLogEntity
import com.example.data.model.ClassCashTransactionEntity

import java.util.UUID

import kotlinx.coroutines.flow.first

/**
 * Records a class cash income.
 */
suspend fun TabunganKelasRepository.recordCashIncome(
    amount: Long,
    classId: String,
    category: String,
    description: String,
    createdByName: String
): Result<ClassCashTransactionEntity> {
    // Same minimum as expenses, but income has no balance check and no upper limit.
    if (amount < 1000L) {
        return Result.failure(IllegalArgumentException("Nominal pemasukan kas minimal Rp 1.000"))
    }

    // Compute current cash balance
    val cashTxList = getAllCashTransactions().first()
    // Same rule as for expenses: INCOME adds and any other type subtracts.
    val currentCashBalance = cashTxList.sumOf { tx ->
        if (tx.type == "INCOME") tx.amount else -tx.amount
    }

    val newBalance = currentCashBalance + amount
    // balanceAfter is the old balance plus this income, for example 50,000 + 10,000 = 60,000. A
    // blank description falls back to a default.
    val tx = ClassCashTransactionEntity(
        id = UUID.randomUUID().toString(),
        classId = classId,
        type = "INCOME",
        category = category,
        amount = amount,
        description = description.ifBlank { "Pemasukan Kas Kelas" },
        referenceNo = generateRef("KAS-IN"),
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
            activityType = "PEMASUKAN KAS",
            referenceType = "CASH",
            referenceId = tx.id,
            description = "Pemasukan kas Rp $amount ($category). Saldo kas: Rp $newBalance"
        )
    )

    return Result.success(tx)
}
