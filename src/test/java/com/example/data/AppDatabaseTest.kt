/*
 * Opens the app database on a fresh install and waits for the seed to finish. It then checks the
 * seeded row counts and orders. Finally it writes through each DAO and reads the change back
 * through either the Flow or the direct query.
 */
package com.example.data

import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.data.model.AuditLogEntity
import com.example.data.model.NotificationEntity
import com.example.data.model.PaymentEntity
import com.example.resetAppState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    @After
    fun tearDown() = resetAppState()

    @Test
    fun freshInstallIsSeededAndEachDaoReadsBackItsWrites() = runBlocking {
        // Each test gets a fresh data folder, so this call creates and seeds a new database.
        val db = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext())
        // The seed runs on its own coroutine; its audit row is the last insert.
        withTimeout(10_000) { db.auditLogDao().getAllAuditLogs().first { it.isNotEmpty() } }

        // Each of the 32 students has a savings account, and the id lists fix the order in which
        // the DAOs return rows.
        assertEquals(32, db.studentDao().getAllStudents().first().size)
        assertEquals(32, db.savingsDao().getAllAccounts().first().size)
        assertEquals(listOf("stx-2", "stx-1"), db.savingsDao().getAllTransactions().first().map { it.id })
        assertEquals(listOf("ctx-3", "ctx-2", "ctx-1"), db.cashDao().getAllCashTransactions().first().map { it.id })
        assertEquals(4, db.feeDao().getAllFeeTypes().first().size)
        assertEquals(8, db.feeDao().getAllBills().first().size)
        // One seeded notification is unread and listed first.
        assertEquals(listOf(false, true), db.notificationDao().getAllNotifications().first().map { it.isRead })

        db.notificationDao().markAsRead("notif-1")
        assertTrue(db.notificationDao().getAllNotifications().first().all { it.isRead })

        val account = db.savingsDao().getAccountByStudentIdDirect("std-06")!!
        db.savingsDao().updateAccount(account.copy(balance = 1L))
        assertEquals(1L, db.savingsDao().getAccountByStudentId("std-06").first()!!.balance)
        val bill = db.feeDao().getBillById("bill-02")!!
        // The paid bill is read back through the per-student query, not by id.
        db.feeDao().updateBill(bill.copy(paidAmount = 50000L, status = "PAID"))
        assertEquals("PAID", db.feeDao().getBillsByStudent("std-02").first().first { it.id == "bill-02" }.status)
        db.feeDao().insertPayment(PaymentEntity("pay-1", "std-02", "bill-02", 50000L, referenceNumber = "PAY-1", createdByName = "Nadia"))
        assertEquals(listOf("pay-1"), db.feeDao().getPaymentsByStudent("std-02").first().map { it.id })
        // A Long.MAX_VALUE timestamp must sort first, so notifications come back latest first. The
        // audit row below is checked the same way, ahead of the seeded audit-1.
        db.notificationDao().insertNotification(NotificationEntity("notif-3", "std-02", "Judul", "Pesan", timestamp = Long.MAX_VALUE))
        assertEquals("notif-3", db.notificationDao().getAllNotifications().first().first().id)
        db.auditLogDao().insertAuditLog(AuditLogEntity("audit-2", "u", "Nadia", "UJI", "TEST", "x", "rincian", Long.MAX_VALUE))
        assertEquals(listOf("audit-2", "audit-1"), db.auditLogDao().getAllAuditLogs().first().map { it.id })
        // The direct lookup by id returns the seeded student unchanged by the writes above.
        assertEquals("Budi Santoso", db.studentDao().getStudentByIdDirect("std-02")!!.fullName)
    }
}
