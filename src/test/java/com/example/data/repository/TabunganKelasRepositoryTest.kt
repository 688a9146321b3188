/*
 * Checks the write operations of TabunganKelasRepository against a Room database under
 * Robolectric. Each test calls a repository method and asserts the error message carried by a
 * failed Result. It then reads back balances, bills, notifications and audit actions through the
 * DAOs or the repository flows. setUp opens the database and waits until the audit log flow holds
 * rows, and tearDown calls resetAppState after every test. Expected figures such as std-01's
 * 850000 balance or the 32 bills per fee type come from the data present at startup.
 */
package com.example.data.repository

import androidx.test.core.app.ApplicationProvider
import com.example.core.util.ExcelTemplateHelper
import com.example.data.local.AppDatabase
import com.example.resetAppState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules of the write jobs, on the seeded database.
 */
@RunWith(RobolectricTestRunner::class)
class TabunganKelasRepositoryTest {
    private lateinit var db: AppDatabase
    private lateinit var repository: TabunganKelasRepository

    @Before
    fun setUp() = runBlocking {
        db = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext())
        repository = TabunganKelasRepository(db)
        // first with a predicate suspends until allAuditLogs emits a non-empty list, and
        // withTimeout fails setUp after 10 seconds instead of hanging. The tests assume those
        // starting rows already exist.
        withTimeout(10_000) { repository.allAuditLogs.first { it.isNotEmpty() } }
        Unit
    }

    @After
    fun tearDown() = resetAppState()

    /**
     * Yields null on success, so message assertions only hold for failed Results.
     */
    private fun <T> Result<T>.message() = exceptionOrNull()?.message

    /**
     * Returns null when the student has no savings account, unlike a missing balance of zero.
     */
    private suspend fun balanceOf(studentId: String) = db.savingsDao().getAccountByStudentIdDirect(studentId)?.balance

    /**
     * The take(2) and first() checks below expect the newest action at the head of this list.
     */
    private suspend fun auditActions() = repository.allAuditLogs.first().map { it.action }

    @Test
    fun savingsDepositKeepsTheMinimumAndOpensAMissingAccount() = runBlocking {
        // 999 is one below the 1000 minimum, so the call fails and the balance stays 850000.
        assertEquals("Nominal setoran minimal Rp 1.000", repository.recordSavingsDeposit("std-01", 999L, "", "TUNAI", "Nadia").message())
        assertEquals(850000L, balanceOf("std-01"))

        val tx = repository.recordSavingsDeposit("std-01", 1000L, "", "TUNAI", "Nadia").getOrThrow()
        // 850000 + 1000 gives the expected 851000.
        assertEquals(851000L, tx.balanceAfter)
        assertEquals(851000L, balanceOf("std-01"))
        assertEquals("Setoran Tabungan", tx.description)

        // std-new has no account, so the deposit opens one holding exactly 5000.
        repository.recordSavingsDeposit("std-new", 5000L, "Awal", "TRANSFER", "Nadia").getOrThrow()
        assertEquals(5000L, balanceOf("std-new"))
        assertEquals(listOf("SETOR TABUNGAN", "SETOR TABUNGAN"), auditActions().take(2))
        // One SAVINGS notification is expected per successful deposit, and nothing for the refused
        // one.
        assertEquals(2, repository.allNotifications.first().count { it.type == "SAVINGS" })
    }

    @Test
    fun savingsWithdrawalIsRefusedPastTheBalanceOrWithoutAnAccount() = runBlocking {
        // std-06 holds 150000, so asking for 150001 exceeds it by one.
        assertTrue(repository.recordSavingsWithdrawal("std-06", 150001L, "", "TUNAI", "Nadia").message()!!
            .startsWith("Saldo tidak mencukupi untuk penarikan ini! Saldo saat ini: Rp 150000"))
        assertEquals("Rekening tabungan siswa tidak ditemukan", repository.recordSavingsWithdrawal("std-none", 1000L, "", "TUNAI", "Nadia").message())
        assertEquals("Nominal penarikan minimal Rp 1.000", repository.recordSavingsWithdrawal("std-06", 500L, "", "TUNAI", "Nadia").message())

        // Withdrawing the whole 150000 is allowed and leaves 0.
        val tx = repository.recordSavingsWithdrawal("std-06", 150000L, "", "TUNAI", "Nadia").getOrThrow()
        assertEquals(0L, tx.balanceAfter)
        assertEquals(0L, balanceOf("std-06"))
        assertEquals("TARIK TABUNGAN", auditActions().first())
    }

    @Test
    fun cashKeepsARunningBalanceAndRefusesAnExpensePastIt() = runBlocking {
        assertEquals("Nominal pemasukan kas minimal Rp 1.000", repository.recordCashIncome("c", "KAS", 0L, "", "Nadia").message())
        // A 100000 income yields 4950000, which implies a starting cash balance of 4850000.
        assertEquals(4950000L, repository.recordCashIncome("c", "KAS", 100000L, "", "Nadia").getOrThrow().balanceAfter)
        assertEquals("Saldo kas kelas tidak mencukupi! Saldo saat ini: Rp 4950000",
            repository.recordCashExpense("c", "ACARA", 4950001L, "", "Nadia").message())

        // An expense equal to the balance passes, while 4950001 above failed by one.
        val expense = repository.recordCashExpense("c", "ACARA", 4950000L, "", "Nadia").getOrThrow()
        assertEquals(0L, expense.balanceAfter)
        assertEquals("Pengeluaran Kas Kelas", expense.description)
        assertEquals(listOf("PENGELUARAN KAS", "PEMASUKAN KAS"), auditActions().take(2))
    }

    @Test
    fun billPaymentGoesPartialThenPaidAndRefusesMoreThanTheRest() = runBlocking {
        // bill-02 has 50000 outstanding, so 50001 is refused.
        assertEquals("Nominal pembayaran (Rp 50001) melebihi sisa tagihan (Rp 50000)",
            repository.recordBillPayment("std-02", "bill-02", 50001L, "TUNAI", "", "Nadia").message())
        assertEquals("Tagihan tidak ditemukan!", repository.recordBillPayment("std-02", "bill-x", 1000L, "TUNAI", "", "Nadia").message())

        // 20000 of 50000 leaves 30000 owing, so the status is PARTIAL. The next 30000 clears it to
        // PAID with paidAmount 50000.
        repository.recordBillPayment("std-02", "bill-02", 20000L, "TUNAI", "", "Nadia").getOrThrow()
        assertEquals("PARTIAL", db.feeDao().getBillById("bill-02")!!.status)
        repository.recordBillPayment("std-02", "bill-02", 30000L, "TRANSFER", "lunas", "Nadia").getOrThrow()
        val bill = db.feeDao().getBillById("bill-02")!!
        assertEquals("PAID" to 50000L, bill.status to bill.paidAmount)
        assertEquals(2, repository.allPayments.first().size)
        assertEquals(listOf("PEMBAYARAN TAGIHAN", "PEMBAYARAN TAGIHAN"), auditActions().take(2))
    }

    @Test
    fun newStudentGetsAnAccountAnOpeningDepositAndABillPerActiveFeeType() = runBlocking {
        assertEquals("Nama siswa wajib diisi", repository.addNewStudent(" ", "1", "", "L", "", "", "", 0L, "Nadia").message())
        assertEquals("NIS wajib diisi", repository.addNewStudent("Zaki", "", "", "L", "", "", "", 0L, "Nadia").message())

        // The 25000 argument becomes the opening deposit, giving the first transaction a
        // balanceAfter of 25000.
        val student = repository.addNewStudent("Zaki", "20261133", "", "L", "", "", "", 25000L, "Nadia").getOrThrow()
        val account = db.savingsDao().getAccountByStudentIdDirect(student.id)!!
        assertEquals(25000L, account.balance)
        // Account numbers take the form "7726" plus two groups of four digits.
        assertTrue(account.accountNumber.matches(Regex("7726 \\d{4} \\d{4}")))
        assertEquals(listOf(25000L), db.savingsDao().getTransactionsByStudent(student.id).first().map { it.balanceAfter })
        val bills = db.feeDao().getBillsByStudent(student.id).first()
        // The new student receives four UNPAID bills with nothing paid.
        assertEquals(4, bills.size)
        assertTrue(bills.all { it.status == "UNPAID" && it.paidAmount == 0L })
        assertEquals("TAMBAH SISWA", auditActions().first())
    }

    @Test
    fun feeTypeNeedsANameAndAmountAndCanBillEveryStudent() = runBlocking {
        assertEquals("Nama iuran wajib diisi", repository.addNewFeeType("", "", 1000L, "ONCE", "2026-12-31", true, "Nadia").message())
        assertEquals("Nominal iuran harus lebih dari 0", repository.addNewFeeType("Buku", "", 0L, "ONCE", "2026-12-31", true, "Nadia").message())

        // With the billing flag false no bills are created, while the true call below bills 32
        // students at 90000 each.
        val quiet = repository.addNewFeeType("Buku", "", 20000L, "ONCE", "2026-12-31", false, "Nadia").getOrThrow()
        val billed = repository.addNewFeeType("Seragam", "", 90000L, "ONCE", "2026-12-31", true, "Nadia").getOrThrow()
        val bills = repository.allBills.first()
        assertEquals(0, bills.count { it.feeTypeId == quiet.id })
        assertEquals(32, bills.count { it.feeTypeId == billed.id && it.amount == 90000L })
        assertEquals(listOf("BUAT IURAN", "BUAT IURAN"), auditActions().take(2))
    }

    @Test
    fun templateCsvImportsFiveStudentsWithTheirGenders() = runBlocking {
        // The generated template is parsed back, so the import sees exactly the template's five
        // rows.
        val rows = ExcelTemplateHelper.parseCsvContent(ExcelTemplateHelper.generateCsvTemplateContent())
        assertEquals("Berhasil mengimpor 5 data siswa dari template.", repository.importBatchStudents(rows, "Nadia").getOrThrow())

        // The template students are picked out by the NIS prefix 20261100.
        val imported = repository.allStudents.first().filter { it.nis.startsWith("20261100") }
        assertEquals(listOf("L", "L", "P", "L", "P"), imported.sortedBy { it.nis }.map { it.gender })
        // The five opening balances are expected to total 300000.
        assertEquals(300000L, imported.sumOf { balanceOf(it.id)!! })
    }
}
