/*
 * Records a class's savings, cash, fee and student data on a Room database, and exposes each table
 * as a Flow of rows. Most write methods switch to Dispatchers.IO and wrap their work in
 * runCatching, so validation and DAO errors come back as a failed Result. A typical write updates
 * the row that carries a balance, inserts a transaction or payment row holding the balance after
 * the change, and adds an audit log entry. Savings and bill payments also add a notification for
 * the student. Only the two savings methods run inside database.withTransaction. Savings balances
 * are stored on the account row, while the class cash balance is recomputed from the whole cash
 * history on every write.
 */
package com.example.data.repository

import androidx.room.withTransaction
import com.example.core.util.ExcelTemplateHelper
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
import kotlinx.coroutines.flow.first

/**
 * Holds one DAO for each table, all taken from the same AppDatabase, so that the savings methods
 * can group their DAO calls in one database.withTransaction block.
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
    /**
     * Each Flow is built once, when the repository is constructed. Collectors get a fresh list
     * whenever Room sees the table change, including after the writes below.
     */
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
        // includes the minimum-amount message and any DAO failure.
        runCatching {
            // One transaction, so two savings writes for an account at once never read the same balance.
            database.withTransaction {
                // Amounts below 1000, zero and negatives included, fail and write nothing.
                if (amount < 1000L) {
                    throw IllegalArgumentException("Nominal setoran minimal Rp 1.000")
                }

                // The direct lookup returns the stored row or null. Null means the student has no
                // account yet, so the first deposit creates one before adding to it.
                val existingAccount = savingsDao.getAccountByStudentIdDirect(studentId)
                // A new account is inserted with balance 0 and then updated with the deposit. A
                // first deposit of 5000 therefore inserts the row at 0 and then writes 5000 to it.
                // The account number is a fixed prefix followed by two random groups, each from
                // 1000 to 9999.
                val selectedAccount = existingAccount ?: run {
                    // Create default random account number
                    val generatedAccountNumber = "7726 ${(1000..9999).random()} ${(1000..9999).random()}"
                    val newAccount = SavingsAccountEntity(
                        id = UUID.randomUUID().toString(),
                        studentId = studentId,
                        accountNumber = generatedAccountNumber,
                        balance = 0L
                    )
                    savingsDao.insertAccount(newAccount)
                    newAccount
                }

                // Get updated balance
                val newBalance = selectedAccount.balance + amount
                // copy keeps the id, studentId and account number, so updateAccount overwrites the
                // same row. For example, balance 20000 plus amount 5000 gives 25000, and that
                // value is also stored as balanceAfter on the transaction row.
                val updatedAccount = selectedAccount.copy(balance = newBalance)
                savingsDao.updateAccount(updatedAccount)

                // Record the transaction
                val savingsTx = SavingsTransactionEntity(
                    id = UUID.randomUUID().toString(),
                    savingsAccountId = selectedAccount.id,
                    studentId = studentId,
                    type = "DEPOSIT",
                    amount = amount,
                    description = description.ifBlank { "Setoran Tabungan" },
                    referenceNumber = generateRef("TAB"),
                    paymentMethod = paymentMethod,
                    balanceAfter = newBalance,
                    timestamp = System.currentTimeMillis(),
                    createdByName = createdByName
                )
                // This insert comes after the balance update. Both run in the same withTransaction
                // block, so an exception here or in the later inserts rolls back the balance
                // change as well.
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

                // The last expression of the transaction block is its return value, and
                // runCatching turns it into the success value of the Result.
                savingsTx
            }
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
            // One transaction, so two savings writes for an account at once never read the same balance.
            database.withTransaction {
                // Same 1000 minimum as deposits; smaller amounts fail before any read or write.
                if (amount < 1000L) {
                    throw IllegalArgumentException("Nominal penarikan minimal Rp 1.000")
                }

                // Unlike a deposit, a withdrawal never creates an account. A student without one
                // gets a failed Result and nothing is written.
                val existingAccount = savingsDao.getAccountByStudentIdDirect(studentId)
                    ?: throw IllegalStateException("Rekening tabungan siswa tidak ditemukan")

                // Withdrawing the whole balance is allowed. With balance 5000, an amount of 5000
                // passes and leaves 0, while 6000 fails and the message reports the current
                // balance.
                if (existingAccount.balance < amount) {
                    throw IllegalStateException("Saldo tidak mencukupi untuk penarikan ini! Saldo saat ini: Rp ${existingAccount.balance}")
                }

                // Get updated balance
                val newBalance = existingAccount.balance - amount
                // The new balance equals the old one minus amount and cannot go below 0, because
                // of the check above. It is written to the account and also stored as balanceAfter
                // on the transaction row.
                val updatedAccount = existingAccount.copy(balance = newBalance)
                savingsDao.updateAccount(updatedAccount)

                // Record the transaction
                val savingsTx = SavingsTransactionEntity(
                    id = UUID.randomUUID().toString(),
                    savingsAccountId = existingAccount.id,
                    studentId = studentId,
                    type = "WITHDRAWAL",
                    amount = amount,
                    description = description.ifBlank { "Penarikan Tabungan" },
                    referenceNumber = generateRef("TARIK"),
                    paymentMethod = paymentMethod,
                    balanceAfter = newBalance,
                    timestamp = System.currentTimeMillis(),
                    createdByName = createdByName
                )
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

                // Becomes the success value. Any exception thrown inside the block rolls back
                // every write made so far and is returned as a failed Result.
                savingsTx
            }
        }
    }

    /**
     * Records a class cash income.
     */
    suspend fun recordCashIncome(
        classId: String,
        category: String,
        amount: Long,
        description: String,
        createdByName: String
    ): Result<ClassCashTransactionEntity> = withContext(Dispatchers.IO) {
        runCatching {
            // Uses the same minimum of 1000 as the savings methods, so zero and negative amounts
            // fail before anything is read.
            if (amount < 1000L) {
                throw IllegalArgumentException("Nominal pemasukan kas minimal Rp 1.000")
            }

            // Compute current cash balance
            val cashTxList = cashDao.getAllCashTransactions().first()
            // The balance is every INCOME amount minus every amount of any other type, across all
            // stored cash rows whatever their classId. first() takes the current snapshot of the
            // Flow. For example, incomes of 50000 and 20000 with one expense of 15000 give 55000,
            // and an empty history gives 0.
            val currentCashBalance = cashTxList.sumOf { tx ->
                if (tx.type == "INCOME") tx.amount else -tx.amount
            }

            // Adds the income to the recomputed balance; 55000 plus 10000 gives 65000. The result
            // is saved as balanceAfter on the new row.
            val newBalance = currentCashBalance + amount
            val tx = ClassCashTransactionEntity(
                id = UUID.randomUUID().toString(),
                classId = classId,
                type = "INCOME",
                category = category,
                amount = amount,
                description = description.ifBlank { "Pemasukan Kas Kelas" },
                referenceNumber = generateRef("KAS-IN"),
                balanceAfter = newBalance,
                timestamp = System.currentTimeMillis(),
                createdByName = createdByName
            )
            // The new row changes the total that the next cash write will compute, because that
            // total is summed from these rows.
            cashDao.insertCashTransaction(tx)

            auditLogDao.insertAuditLog(
                AuditLogEntity(
                    id = UUID.randomUUID().toString(),
                    userId = "user",
                    userName = createdByName,
                    action = "PEMASUKAN KAS",
                    entityType = "CASH",
                    entityId = tx.id,
                    details = "Pemasukan kas Rp $amount ($category). Saldo kas: Rp $newBalance"
                )
            )

            // No notification is sent for cash entries; only the audit log records them.
            tx
        }
    }

    /**
     * Records a class cash expense.
     */
    suspend fun recordCashExpense(
        classId: String,
        category: String,
        amount: Long,
        description: String,
        createdByName: String
    ): Result<ClassCashTransactionEntity> = withContext(Dispatchers.IO) {
        runCatching {
            if (amount < 1000L) {
                throw IllegalArgumentException("Nominal pengeluaran kas minimal Rp 1.000")
            }

            // Check current cash balance
            val cashTxList = cashDao.getAllCashTransactions().first()
            // Uses the same sum as for income: INCOME rows add and all other types subtract.
            val currentCashBalance = cashTxList.sumOf { tx ->
                if (tx.type == "INCOME") tx.amount else -tx.amount
            }

            // An expense equal to the balance passes and leaves 0. With an empty history the
            // balance is 0, so every expense fails until some income has been recorded.
            if (currentCashBalance < amount) {
                throw IllegalStateException("Saldo kas kelas tidak mencukupi! Saldo saat ini: Rp $currentCashBalance")
            }

            // Cannot go below 0 after the check above. For example, 55000 minus 20000 stores
            // balanceAfter 35000.
            val newBalance = currentCashBalance - amount
            val tx = ClassCashTransactionEntity(
                id = UUID.randomUUID().toString(),
                classId = classId,
                type = "EXPENSE",
                category = category,
                amount = amount,
                description = description.ifBlank { "Pengeluaran Kas Kelas" },
                referenceNumber = generateRef("KAS-OUT"),
                balanceAfter = newBalance,
                timestamp = System.currentTimeMillis(),
                createdByName = createdByName
            )
            // The row is stored with type EXPENSE, so later balance sums subtract its amount.
            cashDao.insertCashTransaction(tx)

            auditLogDao.insertAuditLog(
                AuditLogEntity(
                    id = UUID.randomUUID().toString(),
                    userId = "user",
                    userName = createdByName,
                    action = "PENGELUARAN KAS",
                    entityType = "CASH",
                    entityId = tx.id,
                    details = "Pengeluaran kas Rp $amount ($category). Sisa saldo kas: Rp $newBalance"
                )
            )

            tx
        }
    }

    /**
     * Records a payment/settlement for a student billing.
     */
    suspend fun recordBillPayment(
        studentId: String,
        billId: String,
        amount: Long,
        paymentMethod: String,
        notes: String,
        createdByName: String
    ): Result<PaymentEntity> = withContext(Dispatchers.IO) {
        runCatching {
            // A payment below 1000 fails before the bill is even looked up.
            if (amount < 1000L) {
                throw IllegalArgumentException("Nominal pembayaran minimal Rp 1.000")
            }

            // An unknown billId gives a failed Result, and nothing is written.
            val bill = feeDao.getBillById(billId)
                ?: throw IllegalStateException("Tagihan tidak ditemukan!")

            val currentTotalPaid = bill.paidAmount
            // remaining is what is still owed on the bill. For a bill of 150000 with 100000
            // already paid, 50000 remains.
            val remaining = bill.amount - currentTotalPaid

            // Overpaying is rejected, so this method never raises paidAmount above the bill
            // amount. Paying 60000 against 50000 remaining fails.
            if (amount > remaining) {
                throw IllegalArgumentException("Nominal pembayaran (Rp $amount) melebihi sisa tagihan (Rp $remaining)")
            }

            val newPaidAmount = currentTotalPaid + amount
            // The status becomes PAID only once the total reaches the bill amount: 100000 plus
            // 50000 on a bill of 150000 gives PAID, while 100000 plus 20000 gives PARTIAL. A bill
            // that is already PAID has remaining 0, so any further payment fails the overpay
            // check.
            val newStatus = if (newPaidAmount >= bill.amount) "PAID" else "PARTIAL"

            // Update bill
            val updatedBill = bill.copy(
                paidAmount = newPaidAmount,
                status = newStatus
            )
            // copy keeps every other field of the bill, so only paidAmount and status change on
            // the stored row.
            feeDao.updateBill(updatedBill)

            // Create payment entity
            val payment = PaymentEntity(
                id = UUID.randomUUID().toString(),
                studentId = studentId,
                billId = billId,
                amount = amount,
                paymentMethod = paymentMethod,
                referenceNumber = generateRef("PAY"),
                notes = notes,
                timestamp = System.currentTimeMillis(),
                createdByName = createdByName
            )
            // The payment row stores this payment's amount only. The running total is kept on the
            // bill as paidAmount.
            feeDao.insertPayment(payment)

            auditLogDao.insertAuditLog(
                AuditLogEntity(
                    id = UUID.randomUUID().toString(),
                    userId = "user",
                    userName = createdByName,
                    action = "PEMBAYARAN TAGIHAN",
                    entityType = "PAYMENT",
                    entityId = payment.id,
                    details = "Mencatat pembayaran Rp $amount untuk tagihan periode ${bill.billingPeriod}. Status: $newStatus"
                )
            )

            notificationDao.insertNotification(
                NotificationEntity(
                    id = UUID.randomUUID().toString(),
                    userId = studentId,
                    title = "Pembayaran Diterima",
                    message = "Pembayaran Rp $amount untuk tagihan ${bill.billingPeriod} berhasil diverifikasi ($newStatus).",
                    type = "PAYMENT"
                )
            )

            // The returned payment carries the generated id and reference number that the audit
            // entry points to.
            payment
        }
    }

    /**
     * Only a blank fullName or nis fails on input; nis is not checked for duplicates here.
     */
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
            if (fullName.isBlank()) throw IllegalArgumentException("Nama siswa wajib diisi")
            if (nis.isBlank()) throw IllegalArgumentException("NIS wajib diisi")

            // Ids are random UUIDs, so adding a NIS that already exists creates a second, separate
            // student.
            val studentId = UUID.randomUUID().toString()
            // Every student created here gets the same fixed classId literal, whatever class the
            // caller has in mind.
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
            // The student is inserted first, so that the account and bills created next can carry
            // its id.
            studentDao.insertStudent(student)

            // Create Savings Account
            val accountId = UUID.randomUUID().toString()
            // The account number uses the same format as in recordSavingsDeposit: a fixed prefix
            // and two random four-digit groups.
            val accountNo = "7726 ${(1000..9999).random()} ${(1000..9999).random()}"
            // The account opens directly at initialSavings. recordSavingsDeposit instead opens a
            // new account at 0 and then adds the deposit.
            val savingsAccount = SavingsAccountEntity(
                id = accountId,
                studentId = studentId,
                accountNumber = accountNo,
                balance = initialSavings
            )
            savingsDao.insertAccount(savingsAccount)

            // Only a positive initialSavings gets a DEPOSIT row, with balanceAfter equal to that
            // amount. A value of zero or less writes no transaction row, but the account still
            // stores it as its balance. The 1000 minimum of recordSavingsDeposit does not apply
            // here.
            if (initialSavings > 0) {
                val trxId = UUID.randomUUID().toString()
                val depositTrx = SavingsTransactionEntity(
                    id = trxId,
                    savingsAccountId = savingsAccount.id,
                    studentId = studentId,
                    type = "DEPOSIT",
                    amount = initialSavings,
                    description = "Setoran Tabungan Awal Pendaftaran",
                    referenceNumber = generateRef("TAB"),
                    paymentMethod = "TUNAI",
                    balanceAfter = initialSavings,
                    timestamp = System.currentTimeMillis(),
                    createdByName = createdByName
                )
                savingsDao.insertTransaction(depositTrx)
            }

            // Auto-generate student bills for current active fee types
            val feeTypes = feeDao.getAllFeeTypes().first()
            // Creates one UNPAID bill for each fee type stored now, using that fee's amount and
            // due date and a fixed billing period label. With no fee types the list is empty.
            val newBills = feeTypes.map { feeType ->
                StudentBillEntity(
                    id = UUID.randomUUID().toString(),
                    studentId = studentId,
                    feeTypeId = feeType.id,
                    billingPeriod = "Sep 2026",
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
                    userId = "user",
                    userName = createdByName,
                    action = "TAMBAH SISWA",
                    entityType = "STUDENT",
                    entityId = student.id,
                    details = "Menambahkan siswa baru: $fullName (NIS: $nis)"
                )
            )

            // The returned student has the generated id, which the account, bills and audit entry
            // all refer to.
            student
        }
    }

    // Helper to convert list of imported rows to real student registrations
    suspend fun importBatchStudents(studentRows: List<ExcelTemplateHelper.ImportedStudentRow>, createdByName: String): Result<String> = runCatching {
        // Rows go through addNewStudent one at a time, and each gets its own Result. A failing
        // row, such as one with a blank NIS, is skipped, and rows already added stay in the
        // database.
        var successCount = 0
        studentRows.forEach { row ->
            val res = addNewStudent(
                fullName = row.fullName,
                nis = row.nis,
                nisn = row.nisn,
                gender = row.gender,
                phone = row.phone,
                parentName = row.parentName,
                parentPhone = row.parentPhone,
                initialSavings = row.initialSavings,
                createdByName = createdByName
            )
            // Only successful rows are counted, so 10 rows of which 2 have blank names report 8
            // imported.
            if (res.isSuccess) {
                successCount++
            }
        }
        "Berhasil mengimpor $successCount data siswa dari template."
    }

    /**
     * Only a blank name or a non-positive amount fails on input.
     */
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
            if (name.isBlank()) throw IllegalArgumentException("Nama iuran wajib diisi")
            // There is no 1000 minimum here, unlike the payment methods: any amount of 1 or more
            // is accepted.
            if (amount <= 0) throw IllegalArgumentException("Nominal iuran harus lebih dari 0")

            val feeType = FeeTypeEntity(
                id = UUID.randomUUID().toString(),
                classId = "class-xi-pspt-2026",
                name = name,
                description = description,
                amount = amount,
                frequency = frequency,
                dueDate = dueDate
            )
            // The fee type is stored whether or not bills are generated. Students added later
            // still get a bill for it, because addNewStudent creates bills for every stored fee
            // type.
            feeDao.insertFeeType(feeType)

            // Optionally create a bill of this fee for every student
            if (autoGenerateBills) {
                // Takes a snapshot of the students at call time. With no students the bill list is
                // empty.
                val students = studentDao.getAllStudents().first()
                // Bills made here use this fixed period label, which differs from the label used
                // in addNewStudent.
                val monthName = "Okt 2026"
                val bills = students.map { student ->
                    StudentBillEntity(
                        id = UUID.randomUUID().toString(),
                        studentId = student.id,
                        feeTypeId = feeType.id,
                        billingPeriod = monthName,
                        amount = amount,
                        paidAmount = 0L,
                        status = "UNPAID",
                        dueDate = dueDate
                    )
                }
                // Each bill copies this fee's amount and due date and starts at paidAmount 0 with
                // status UNPAID, which is the state recordBillPayment expects.
                feeDao.insertBills(bills)
            }

            // Audit Log
            auditLogDao.insertAuditLog(
                AuditLogEntity(
                    id = UUID.randomUUID().toString(),
                    userId = "user",
                    userName = createdByName,
                    action = "BUAT IURAN",
                    entityType = "FEE_TYPE",
                    entityId = feeType.id,
                    details = "Membuat jenis iuran baru: $name sebesar Rp $amount"
                )
            )

            feeType
        }
    }

    /**
     * Not wrapped in runCatching, so a DAO failure is thrown to the caller instead of being
     * returned as a Result.
     */
    suspend fun markNotificationRead(id: String): Unit = withContext(Dispatchers.IO) {
        notificationDao.markAsRead(id)
    }

    /**
     * Builds references such as PAY-yyyyMMdd-4821 from a prefix, today's date in the device's
     * default locale and a random suffix. Each prefix therefore has 9000 possible references per
     * day.
     */
    private fun generateRef(prefix: String): String {
        val dateStr = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        // The range 1000..9999 includes both ends, so the suffix always has exactly four digits.
        val randomNum = (1000..9999).random()
        return "$prefix-$dateStr-$randomNum"
    }
}
