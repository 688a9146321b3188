package com.example.data.repository

import com.example.data.local.AppDatabase
import com.example.data.model.AuditLogEntity
import com.example.data.model.ClassCashTransactionEntity
import com.example.data.model.FeeTypeEntity
import com.example.data.model.NotificationEntity
import com.example.data.model.PaymentEntity
import com.example.data.model.SavingsAccountEntity
import com.example.data.model.SavingsTransactionEntity
import com.example.data.model.StudentBillEntity
import com.example.data.model.StudentEntity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Every write method runs on Dispatchers.IO, and money amounts are whole Long values.
 */
class TabunganKelasRepository(private val database: AppDatabase) {
    private val studentDao = database.studentDao()
    private val savingsDao = database.savingsDao()
    private val cashDao = database.cashDao()
    private val feeDao = database.feeDao()
    private val notificationDao = database.notificationDao()
    private val auditLogDao = database.auditLogDao()

    // Flows
    val allStudents: Flow<List<StudentEntity>> = studentDao.getAllStudents()
    val allSavingsAccounts: Flow<List<SavingsAccountEntity>> = savingsDao.getAllAccounts()
    val allSavingsTransactions: Flow<List<SavingsTransactionEntity>> = savingsDao.getAllTransactions()
    val allCashTransactions: Flow<List<ClassCashTransactionEntity>> = cashDao.getAllCashTransactions()
    val allFeeTypes: Flow<List<FeeTypeEntity>> = feeDao.getAllFeeTypes()
    val allBills: Flow<List<StudentBillEntity>> = feeDao.getAllBills()
    val allPayments: Flow<List<PaymentEntity>> = feeDao.getAllPayments()
    val allNotifications: Flow<List<NotificationEntity>> = notificationDao.getAllNotifications()
    val allAuditLogs: Flow<List<AuditLogEntity>> = auditLogDao.getAllAuditLogs()

    // Write operations
    suspend fun recordSavingsDeposit(
        studentId: String,
        amount: Long,
        description: String,
        paymentMethod: String,
        createdByName: String
    ): Result<SavingsTransactionEntity> = withContext(Dispatchers.IO) {
        // Every failure below becomes a failed Result instead of being thrown to the caller. This
        // includes the require and check messages and a missing account.
        runCatching {
            require(amount > 0) { "Amount must be greater than zero" }
            val account = savingsDao.getAccountByStudentId(studentId)
                ?: throw IllegalStateException("Savings account not found")
            // For example, a balance of 50000 plus a deposit of 20000 gives 70000. That value is
            // stored both as the transaction's balanceAfter and as the account's new balance.
            val newBalance = account.balance + amount
            val transaction = SavingsTransactionEntity(
                id = UUID.randomUUID().toString(),
                accountId = account.id,
                studentId = studentId,
                type = "DEPOSIT",
                amount = amount,
                balanceAfter = newBalance,
                description = description,
                paymentMethod = paymentMethod,
                referenceNumber = generateRef("DEP"),
                createdByName = createdByName
            )
            // The transaction row is written first, then the account. Both carry the same
            // newBalance, computed from the balance read above.
            savingsDao.insertTransaction(transaction)
            savingsDao.updateAccount(account.copy(balance = newBalance))
            transaction
        }
    }

    suspend fun recordSavingsWithdrawal(
        studentId: String,
        amount: Long,
        description: String,
        paymentMethod: String,
        createdByName: String
    ): Result<SavingsTransactionEntity> = withContext(Dispatchers.IO) {
        runCatching {
            require(amount > 0) { "Amount must be greater than zero" }
            val account = savingsDao.getAccountByStudentId(studentId)
                ?: throw IllegalStateException("Savings account not found")
            // The balance may fall to exactly zero. A balance of 15000 allows a withdrawal of
            // 15000, while 15001 fails with "Insufficient balance".
            check(account.balance >= amount) { "Insufficient balance" }
            val newBalance = account.balance - amount
            val transaction = SavingsTransactionEntity(
                id = UUID.randomUUID().toString(),
                accountId = account.id,
                studentId = studentId,
                type = "WITHDRAWAL",
                amount = amount,
                balanceAfter = newBalance,
                description = description,
                paymentMethod = paymentMethod,
                referenceNumber = generateRef("WD"),
                createdByName = createdByName
            )
            savingsDao.insertTransaction(transaction)
            savingsDao.updateAccount(account.copy(balance = newBalance))
            transaction
        }
    }

    suspend fun recordCashIncome(
        classId: String,
        category: String,
        amount: Long,
        description: String,
        createdByName: String
    ): Result<ClassCashTransactionEntity> = withContext(Dispatchers.IO) {
        runCatching {
            // The amount is positive for income and for expense alike. Only type INCOME or EXPENSE
            // and the prefix CI or CO show the direction.
            require(amount > 0) { "Amount must be greater than zero" }
            val transaction = ClassCashTransactionEntity(
                id = UUID.randomUUID().toString(),
                classId = classId,
                type = "INCOME",
                category = category,
                amount = amount,
                description = description,
                referenceNumber = generateRef("CI"),
                createdByName = createdByName
            )
            cashDao.insertCashTransaction(transaction)
            transaction
        }
    }

    suspend fun recordCashExpense(
        classId: String,
        category: String,
        amount: Long,
        description: String,
        createdByName: String
    ): Result<ClassCashTransactionEntity> = withContext(Dispatchers.IO) {
        runCatching {
            require(amount > 0) { "Amount must be greater than zero" }
            val transaction = ClassCashTransactionEntity(
                id = UUID.randomUUID().toString(),
                classId = classId,
                type = "EXPENSE",
                category = category,
                amount = amount,
                description = description,
                referenceNumber = generateRef("CO"),
                createdByName = createdByName
            )
            cashDao.insertCashTransaction(transaction)
            transaction
        }
    }

    suspend fun recordBillPayment(
        studentId: String,
        billId: String,
        amount: Long,
        paymentMethod: String,
        notes: String,
        createdByName: String
    ): Result<PaymentEntity> = withContext(Dispatchers.IO) {
        runCatching {
            require(amount > 0) { "Amount must be greater than zero" }
            val bill = feeDao.getBillById(billId)
                ?: throw IllegalStateException("Bill not found")
            val payment = PaymentEntity(
                id = UUID.randomUUID().toString(),
                billId = billId,
                studentId = studentId,
                amount = amount,
                paymentMethod = paymentMethod,
                notes = notes,
                referenceNumber = generateRef("PAY"),
                createdByName = createdByName
            )
            feeDao.insertPayment(payment)
            // paidAmount builds up across payments. For example, a 100000 bill with 60000 already
            // paid becomes PAID at 100000 after a 40000 payment, while a 30000 payment leaves it
            // PARTIAL at 90000. Any total at or above bill.amount counts as PAID.
            val paidAmount = bill.paidAmount + amount
            feeDao.updateBill(
                bill.copy(
                    paidAmount = paidAmount,
                    status = if (paidAmount >= bill.amount) "PAID" else "PARTIAL"
                )
            )
            payment
        }
    }

    suspend fun addNewStudent(
        fullName: String,
        nis: String,
        nisn: String,
        gender: String,
        phone: String,
        parentName: String,
        parentPhone: String,
        initialSavings: Long,
        createdByName: String
    ): Result<StudentEntity> = withContext(Dispatchers.IO) {
        runCatching {
            val student = StudentEntity(
                id = UUID.randomUUID().toString(),
                fullName = fullName,
                nis = nis,
                nisn = nisn,
                gender = gender,
                phone = phone,
                parentName = parentName,
                parentPhone = parentPhone
            )
            studentDao.insertStudent(student)
            // The account opens with initialSavings as its balance, and the deposit row below only
            // records that amount, so it is never added twice. With zero or less, the account
            // keeps that balance and no transaction is written.
            val account = SavingsAccountEntity(
                id = UUID.randomUUID().toString(),
                studentId = student.id,
                balance = initialSavings
            )
            savingsDao.insertAccount(account)
            // An opening balance is recorded as a first deposit
            if (initialSavings > 0) {
                savingsDao.insertTransaction(
                    SavingsTransactionEntity(
                        id = UUID.randomUUID().toString(),
                        accountId = account.id,
                        studentId = student.id,
                        type = "DEPOSIT",
                        amount = initialSavings,
                        balanceAfter = initialSavings,
                        description = "Initial savings",
                        paymentMethod = "CASH",
                        referenceNumber = generateRef("DEP"),
                        createdByName = createdByName
                    )
                )
            }
            student
        }
    }

    suspend fun addNewFeeType(
        name: String,
        description: String,
        amount: Long,
        frequency: String,
        dueDate: String,
        autoGenerateBills: Boolean,
        createdByName: String
    ): Result<FeeTypeEntity> = withContext(Dispatchers.IO) {
        runCatching {
            val feeType = FeeTypeEntity(
                id = UUID.randomUUID().toString(),
                name = name,
                amount = amount,
                description = description,
                frequency = frequency,
                dueDate = dueDate
            )
            feeDao.insertFeeType(feeType)
            // Optionally create a bill of this fee for every student
            if (autoGenerateBills) {
                // Bills are created only for the students present at this moment, each with
                // paidAmount 0 and status UNPAID. If there are no students, the fee type is still
                // saved and no bills are made.
                studentDao.getStudentsList().forEach { student ->
                    feeDao.insertBill(
                        StudentBillEntity(
                            id = UUID.randomUUID().toString(),
                            studentId = student.id,
                            feeTypeId = feeType.id,
                            amount = amount,
                            paidAmount = 0L,
                            dueDate = dueDate,
                            status = "UNPAID",
                            createdByName = createdByName
                        )
                    )
                }
            }
            feeType
        }
    }

    /**
     * There is no runCatching here, unlike the other writes, so a DAO failure reaches the caller
     * as an exception.
     */
    suspend fun markNotificationRead(id: String): Unit = withContext(Dispatchers.IO) {
        notificationDao.markAsRead(id)
    }

    /**
     * This builds prefix, dash, the current day as yyyyMMdd from the device clock, dash, then a
     * four-digit number. For example, "DEP" gives DEP-yyyyMMdd-NNNN.
     */
    private fun generateRef(prefix: String): String {
        val dateStr = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        // The random part has only 9000 values, from 1000 to 9999, so two references made on the
        // same day with the same prefix can be equal. The UUID ids are what tell rows apart.
        val randomNum = (1000..9999).random()
        return "$prefix-$dateStr-$randomNum"
    }
}
