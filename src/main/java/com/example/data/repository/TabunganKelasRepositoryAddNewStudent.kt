package com.example.data.repository

import com.example.data.model.AuditLogEntity
import com.example.data.model.SavingsAccountEntity
import com.example.data.model.SavingsTransactionEntity
import com.example.data.model.StudentEntity
import kotlinx.coroutines.flow.first
import java.util.UUID

/**
 * Only a blank fullName or nis yields Result.failure; nis is not checked for duplicates here.
 */
internal suspend fun TabunganKelasRepository.addNewStudent(
    fullName: String,
    nis: String,
    nisn: String?,
    gender: String?,
    phone: String?,
    parentName: String?,
    parentPhone: String?,
    initialSavings: Long,
    createdByName: String
): Result<StudentEntity> {
    if (fullName.isBlank()) return Result.failure(IllegalArgumentException("Nama siswa wajib diisi"))
    if (nis.isBlank()) return Result.failure(IllegalArgumentException("NIS wajib diisi"))

    val studentId = UUID.randomUUID().toString()
    val student = StudentEntity(
        id = studentId,
        classId = "class-xi-pspt-2026",
        nis = nis,
        nisn = nisn,
        fullName = fullName,
        gender = gender,
        phone = phone,
        parentName = parentName,
        parentPhone = parentPhone
    )
    studentDao.insertStudent(student)

    // Create Savings Account
    val accountId = UUID.randomUUID().toString()
    // Two independent random groups of 1000..9999, e.g. "7726 4821 1093", giving 9000 × 9000
    // combinations; uniqueness is not checked.
    val accountNo = "7726 ${(1000..9999).random()} ${(1000..9999).random()}"
    // The balance starts at initialSavings whatever its sign, but a deposit transaction is written
    // only when it is above zero.
    val savingsAccount = SavingsAccountEntity(
        id = accountId,
        studentId = studentId,
        accountNumber = accountNo,
        balanceReceived = initialSavings
    )
    savingsDao.insertAccount(savingsAccount)

    if (initialSavings > 0) {
        val trxId = UUID.randomUUID().toString()
        // This is the account's first transaction, so balanceAfter equals the deposit amount.
        val depositTrx = SavingsTransactionEntity(
            id = trxId,
            accountId = savingsAccount.id,
            studentId = studentId,
            type = "DEPOSIT",
            amount = initialSavings,
            description = "Setoran Tabungan Awal Pendaftaran",
            referenceCode = generateRef("TAB"),
            paymentMethod = "TUNAI",
            balanceAfter = initialSavings,
            createdAt = System.currentTimeMillis(),
            createdByName = createdByName
        )
        savingsDao.insertTransaction(depositTrx)
    }

    // Auto-generate student bills for current active fee types
    val feeTypes = feeDao.getAllFeeTypes().first()
    val newBills = feeTypes.map { feeType ->
        com.example.data.model.StudentBillEntity(
            id = UUID.randomUUID().toString(),
            studentId = studentId,
            feeTypeId = feeType.id,
            monthName = "Sep 2026",
            amount = feeType.amount,
            paidAmount = 0L,
            status = "UNPAID",
            dueDate = feeType.dueDate
        )
    }
    feeDao.insertBills(newBills)

    // Audit Log
    auditLogDao.insertAuditLog(
        AuditLogEntity(
            id = UUID.randomUUID().toString(),
            performedByUserId = "user",
            performedByName = createdByName,
            action = "TAMBAH SISWA",
            targetTable = "STUDENT",
            targetId = student.id,
            details = "Menambahkan siswa baru: $fullName (NIS: $nis)"
        )
    )

    return Result.success(student)
}
