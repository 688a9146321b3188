package com.example.data.repository

import com.example.data.model.FeeTypeEntity
import com.example.data.model.StudentBillEntity
import com.example.data.model.AuditLogEntity
import kotlinx.coroutines.flow.first
import java.util.UUID

/**
 * Only a blank name or a non-positive amount yields Result.failure; exceptions thrown by the DAOs
 * are not caught and propagate to the caller.
 */
internal suspend fun TabunganKelasRepository.addNewFeeType(
    name: String,
    amount: Long,
    description: String?,
    frequency: String,
    dueDate: String,
    autoGenerateBills: Boolean,
    createdByName: String
): Result<FeeTypeEntity> {
    if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama iuran wajib diisi"))
    if (amount <= 0) return Result.failure(IllegalArgumentException("Nominal iuran harus lebih dari 0"))

    val feeType = FeeTypeEntity(
        id = UUID.randomUUID().toString(),
        classId = "class-xi-pspt-2026",
        name = name,
        description = description,
        amount = amount,
        frequency = frequency,
        dueDate = dueDate
    )
    // The inserts are not wrapped together, so if a later insert throws, this fee type stays
    // stored.
    feeDao.insertFeeType(feeType)

    if (autoGenerateBills) {
        // first() takes a single snapshot of the student list, so students added later get no bill
        // from this call; with no students an empty list is inserted.
        val students = studentDao.getAllStudents().first()
        val monthName = "Okt 2026"
        val bills = students.map { student ->
            StudentBillEntity(
                id = UUID.randomUUID().toString(),
                studentId = student.id,
                feeTypeId = feeType.id,
                monthName = monthName,
                amount = amount,
                paidAmount = 0L,
                status = "UNPAID",
                dueDate = dueDate
            )
        }
        feeDao.insertBills(bills)
    }

    // Audit Log
    auditLogDao.insertAuditLog(
        AuditLogEntity(
            id = UUID.randomUUID().toString(),
            performedByUserId = "user",
            performedByName = createdByName,
            action = "BUAT IURAN",
            targetTable = "FEE_TYPE",
            targetId = feeType.id,
            details = "Membuat jenis iuran baru: $name sebesar Rp $amount"
        )
    )

    return Result.success(feeType)
}
