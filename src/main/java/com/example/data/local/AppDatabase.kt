/*
 * Builds one shared Room database over nine entity tables and six DAOs, and fills it with sample
 * class data the first time the database file is created. getDatabase builds the instance once
 * under a lock and caches it in a volatile field. When Room reports that the file was created,
 * DatabaseCallback reads that cached field and launches populateInitialData in the coroutine scope
 * passed to the first build. Seeding inserts students, their savings accounts and sample
 * transactions, class cash entries, fee types, bills, notifications and one audit entry, and links
 * the rows by fixed string ids. Seeding runs asynchronously, so queries made just after the first
 * open can see the tables before the inserts finish.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.example.data.model.AuditLogEntity
import com.example.data.model.ClassCashTransactionEntity
import com.example.data.model.FeeTypeEntity
import com.example.data.model.NotificationEntity
import com.example.data.model.PaymentEntity
import com.example.data.model.SavingsAccountEntity
import com.example.data.model.SavingsTransactionEntity
import com.example.data.model.StudentBillEntity
import com.example.data.model.StudentEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The schema version is 1 and no schema file is exported. Together with
 * fallbackToDestructiveMigration below, raising the version without a migration makes Room drop
 * every table and recreate them, which fires onCreate and the seeding again.
 */
@Database(
    entities = [
        StudentEntity::class,
        SavingsAccountEntity::class,
        SavingsTransactionEntity::class,
        ClassCashTransactionEntity::class,
        FeeTypeEntity::class,
        StudentBillEntity::class,
        PaymentEntity::class,
        NotificationEntity::class,
        AuditLogEntity::class
    ],
    version = 1,
    exportSchema = false
)
/**
 * Room generates the concrete subclass. Each abstract accessor returns the DAO for its group of
 * tables, and populateInitialData uses all six.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun studentDao(): StudentDao
    abstract fun savingsDao(): SavingsDao
    abstract fun cashDao(): CashDao
    abstract fun feeDao(): FeeDao
    abstract fun notificationDao(): NotificationDao
    abstract fun auditLogDao(): AuditLogDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Only the scope passed on the call that actually builds the database is kept, by the
         * callback, for seeding. Scopes passed on later calls are ignored. When no scope is given,
         * a new IO-dispatcher scope is created for each call.
         */
        fun getDatabase(context: Context, scope: CoroutineScope = CoroutineScope(Dispatchers.IO)): AppDatabase {
            // The first read is unlocked, so the usual path after setup takes no lock.
            return INSTANCE ?: synchronized(this) {
                // This is the second check. A thread that waited on the lock while another thread
                // built the database returns that instance instead of building a second one.
                // synchronized is inline, so this return leaves getDatabase directly.
                INSTANCE?.let { return it }
                // The application context is used so that the singleton never holds on to a
                // shorter-lived context such as an Activity.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "tabungan_kelas.db"
                )
                .fallbackToDestructiveMigration()
                .addCallback(DatabaseCallback(scope))
                .build()
                // The instance is cached before any query can open the file. This matters because
                // onCreate reads INSTANCE, and Room opens the file lazily on first access, not
                // during build().
                INSTANCE = instance
                instance
            }
        }
    }

    /**
     * The callback keeps the scope so that seeding can run off the thread that is opening the
     * database.
     */
    private class DatabaseCallback(
        private val scope: CoroutineScope
    ) : RoomDatabase.Callback() {
        /**
         * Room calls this only when the database file is created, not on later opens. That covers
         * a fresh install and a destructive migration.
         */
        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
            // If INSTANCE were still null here, no seeding would be launched. The launched
            // coroutine uses the DAOs of the cached instance rather than the raw
            // SupportSQLiteDatabase.
            INSTANCE?.let { database ->
                scope.launch {
                    populateInitialData(database)
                }
            }
        }

        /**
         * The inserts run in sequence, so each group is written after the rows it refers to.
         * Accounts name students, savings transactions name accounts and students, and bills name
         * students and fee types. Changing an id in one list means changing every list that refers
         * to it.
         */
        suspend fun populateInitialData(db: AppDatabase) {
            // All six DAOs are fetched once from the same instance, and every insert below goes
            // through them.
            val studentDao = db.studentDao()
            val savingsDao = db.savingsDao()
            val cashDao = db.cashDao()
            val feeDao = db.feeDao()
            val notificationDao = db.notificationDao()
            val auditLogDao = db.auditLogDao()

            // This one class id is shared by the students, the cash entries and the fee types.
            val classId = "class-xi-pspt-2026"

            // 1. Initialize 32 Students
            val initialStudents = listOf(
                StudentEntity("std-01", classId, "20261101", "0081234001", "Andi Pratama", "L", "081311112201", "Bambang Pratama", "081399990001"),
                StudentEntity("std-02", classId, "20261102", "0081234002", "Budi Santoso", "L", "081311112202", "Agus Santoso", "081399990002"),
                StudentEntity("std-03", classId, "20261103", "0081234003", "Citra Lestari", "P", "081311112203", "Lestari Handayani", "081399990003"),
                StudentEntity("std-04", classId, "20261104", "0081234004", "Dimas Saputra", "L", "081311112204", "Joko Saputra", "081399990004"),
                StudentEntity("std-05", classId, "20261105", "0081234005", "Eka Putri", "P", "081311112205", "Dewi Maharani", "081399990005"),
                StudentEntity("std-06", classId, "20261106", "0081234006", "Fajar Hidayat", "L", "081311112206", "Hidayat Nur", "081399990006"),
                StudentEntity("std-07", classId, "20261107", "0081234007", "Gita Gutawa", "P", "081311112207", "Gutawa Senior", "081399990007"),
                StudentEntity("std-08", classId, "20261108", "0081234008", "Hafiz Maulana", "L", "081311112208", "Maulana Malik", "081399990008"),
                StudentEntity("std-09", classId, "20261109", "0081234009", "Indah Permatasari", "P", "081311112209", "Hendra Permata", "081399990009"),
                StudentEntity("std-10", classId, "20261110", "0081234010", "Joko Susilo", "L", "081311112210", "Susilo Widodo", "081399990010"),
                StudentEntity("std-11", classId, "20261111", "0081234011", "Kartika Wulandari", "P", "081311112211", "Wawan Wulandari", "081399990011"),
                StudentEntity("std-12", classId, "20261112", "0081234012", "Lukman Hakim", "L", "081311112212", "Hakim Bawazier", "081399990012"),
                StudentEntity("std-13", classId, "20261113", "0081234013", "Mega Silvia", "P", "081311112213", "Silvia Anwar", "081399990013"),
                StudentEntity("std-14", classId, "20261114", "0081234014", "Naufal Rizky", "L", "081311112214", "Rizky Fadilah", "081399990014"),
                StudentEntity("std-15", classId, "20261115", "0081234015", "Olivia Putri", "P", "081311112215", "Sutrisno Putri", "081399990015"),
                StudentEntity("std-16", classId, "20261116", "0081234016", "Panji Gumilang", "L", "081311112216", "Gumilang Subekti", "081399990016"),
                StudentEntity("std-17", classId, "20261117", "0081234017", "Qori Aulia", "P", "081311112217", "Aulia Rahman", "081399990017"),
                StudentEntity("std-18", classId, "20261118", "0081234018", "Rian Hidayat", "L", "081311112218", "Ahmad Hidayat", "081399990018"),
                StudentEntity("std-19", classId, "20261119", "0081234019", "Siti Rahmawati", "P", "081311112219", "Rahmat Santoso", "081399990019"),
                StudentEntity("std-20", classId, "20261120", "0081234020", "Taufik Ismail", "L", "081311112220", "Ismail Marzuki", "081399990020"),
                StudentEntity("std-21", classId, "20261121", "0081234021", "Ulya Farida", "P", "081311112221", "Farid Ansori", "081399990021"),
                StudentEntity("std-22", classId, "20261122", "0081234022", "Viko Raditya", "L", "081311112222", "Raditya Dika", "081399990022"),
                StudentEntity("std-23", classId, "20261123", "0081234023", "Wulan Dari", "P", "081311112223", "Dari Sugianto", "081399990023"),
                StudentEntity("std-24", classId, "20261124", "0081234024", "Xavier Pratama", "L", "081311112224", "Pratama Kurnia", "081399990024"),
                StudentEntity("std-25", classId, "20261125", "0081234025", "Yuliana Sari", "P", "081311112225", "Sari Murni", "081399990025"),
                StudentEntity("std-26", classId, "20261126", "0081234026", "Zainal Abidin", "L", "081311112226", "Abidin Syah", "081399990026"),
                StudentEntity("std-27", classId, "20261127", "0081234027", "Ahmad Dani", "L", "081311112227", "Dani Pedrosa", "081399990027"),
                StudentEntity("std-28", classId, "20261128", "0081234028", "Bella Safira", "P", "081311112228", "Safira Maharani", "081399990028"),
                StudentEntity("std-29", classId, "20261129", "0081234029", "Chandra Wijaya", "L", "081311112229", "Wijaya Kusuma", "081399990029"),
                StudentEntity("std-30", classId, "20261130", "0081234030", "Dina Mariana", "P", "081311112230", "Mariana Subroto", "081399990030"),
                StudentEntity("std-31", classId, "20261131", "0081234031", "Ervan Firmansyah", "L", "081311112231", "Firman Utina", "081399990031"),
                StudentEntity("std-32", classId, "20261132", "0081234032", "Fani Rahayu", "P", "081311112232", "Rahayu Slamet", "081399990032")
            )
            // This inserts 32 students, std-01 to std-32.
            studentDao.insertStudents(initialStudents)

            // 2. Initialize Savings Accounts
            val initialAccounts = listOf(
                SavingsAccountEntity("acc-01", "std-01", "7726 0627 0001", 850000L),
                SavingsAccountEntity("acc-02", "std-02", "7726 0627 0002", 450000L),
                SavingsAccountEntity("acc-03", "std-03", "7726 0627 0003", 725000L),
                SavingsAccountEntity("acc-04", "std-04", "7726 0627 0004", 320000L),
                SavingsAccountEntity("acc-05", "std-05", "7726 0627 0005", 600000L),
                SavingsAccountEntity("acc-06", "std-06", "7726 0627 0006", 150000L),
                SavingsAccountEntity("acc-07", "std-07", "7726 0627 0007", 500000L),
                SavingsAccountEntity("acc-08", "std-08", "7726 0627 0008", 250000L),
                SavingsAccountEntity("acc-09", "std-09", "7726 0627 0009", 400000L),
                SavingsAccountEntity("acc-10", "std-10", "7726 0627 0010", 300000L),
                SavingsAccountEntity("acc-11", "std-11", "7726 0627 0011", 550000L),
                SavingsAccountEntity("acc-12", "std-12", "7726 0627 0012", 200000L),
                SavingsAccountEntity("acc-13", "std-13", "7726 0627 0013", 480000L),
                SavingsAccountEntity("acc-14", "std-14", "7726 0627 0014", 350000L),
                SavingsAccountEntity("acc-15", "std-15", "7726 0627 0015", 620000L),
                SavingsAccountEntity("acc-16", "std-16", "7726 0627 0016", 180000L),
                SavingsAccountEntity("acc-17", "std-17", "7726 0627 0017", 290000L),
                SavingsAccountEntity("acc-18", "std-18", "7726 0627 0018", 410000L),
                SavingsAccountEntity("acc-19", "std-19", "7726 0627 0019", 320000L),
                SavingsAccountEntity("acc-20", "std-20", "7726 0627 0020", 270000L),
                SavingsAccountEntity("acc-21", "std-21", "7726 0627 0021", 530000L),
                SavingsAccountEntity("acc-22", "std-22", "7726 0627 0022", 190000L),
                SavingsAccountEntity("acc-23", "std-23", "7726 0627 0023", 340000L),
                SavingsAccountEntity("acc-24", "std-24", "7726 0627 0024", 460000L),
                SavingsAccountEntity("acc-25", "std-25", "7726 0627 0025", 220000L),
                SavingsAccountEntity("acc-26", "std-26", "7726 0627 0026", 310000L),
                SavingsAccountEntity("acc-27", "std-27", "7726 0627 0027", 280000L),
                SavingsAccountEntity("acc-28", "std-28", "7726 0627 0028", 500000L),
                SavingsAccountEntity("acc-29", "std-29", "7726 0627 0029", 375000L),
                SavingsAccountEntity("acc-30", "std-30", "7726 0627 0030", 210000L),
                SavingsAccountEntity("acc-31", "std-31", "7726 0627 0031", 430000L),
                SavingsAccountEntity("acc-32", "std-32", "7726 0627 0032", 360000L)
            )
            // Each account acc-NN belongs to student std-NN, one account per student, 32 in total.
            // The last Long is the amount given for that account.
            savingsDao.insertAccounts(initialAccounts)

            // All sample timestamps are offsets back from this moment, so the history always looks
            // recent compared with the install time.
            val now = System.currentTimeMillis()
            // 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. The L suffix makes day a Long, so
            // products such as 20 * day and their subtraction from now stay in Long arithmetic.
            val day = 24 * 60 * 60 * 1000L

            // 3. Sample Historical Savings Transactions
            val firstSavingsTx = SavingsTransactionEntity(
                "stx-1", "acc-02", "std-02", "DEPOSIT", 100000L, "Setoran Tabungan Mingguan",
                "TAB-20260920-0001", "TUNAI", "", 450000L, now - (2 * day), "Ari Wibowo (Bendahara)"
            )
            // The second Long in this transaction, 450000, matches the figure seeded for acc-02.
            // This keeps the sample transaction consistent with the stored account.
            savingsDao.insertTransaction(firstSavingsTx)

            val secondSavingsTx = SavingsTransactionEntity(
                "stx-2", "acc-01", "std-01", "DEPOSIT", 200000L, "Setoran Tabungan Awal Semester",
                "TAB-20260921-0002", "TUNAI", "", 850000L, now - (1 * day), "Ari Wibowo (Bendahara)"
            )
            // Here the second Long, 850000, likewise matches acc-01's seeded figure, and this
            // entry is dated one day after the previous one.
            savingsDao.insertTransaction(secondSavingsTx)

            // 4. Sample Historical Cash Flow Transactions
            val initialCashTx = ClassCashTransactionEntity(
                "ctx-1", classId, "INCOME", "KAS", 4500000L, "Saldo Awal Kas Kelas XI PSPT 2026/2027",
                "KAS-20260901-0001", "", 4500000L, now - (20 * day), "Ari Wibowo (Bendahara)"
            )
            // The first cash entry's running figure equals its amount, 4,500,000, because nothing
            // is recorded before it.
            cashDao.insertCashTransaction(initialCashTx)

            val secondCashTx = ClassCashTransactionEntity(
                "ctx-2", classId, "INCOME", "KAS", 600000L, "Uang Kas Mingguan September (Pekan 1 & 2)",
                "KAS-20260910-0002", "", 5100000L, now - (12 * day), "Ari Wibowo (Bendahara)"
            )
            // The running figure carries forward for each entry. INCOME adds the amount: 4,500,000
            // + 600,000 = 5,100,000.
            cashDao.insertCashTransaction(secondCashTx)

            val thirdCashTx = ClassCashTransactionEntity(
                "ctx-3", classId, "EXPENSE", "PERLENGKAPAN", 250000L, "Pembelian Spidol Whiteboard & Penghapus",
                "KAS-20260915-0003", "", 4850000L, now - (7 * day), "Ari Wibowo (Bendahara)"
            )
            // EXPENSE subtracts the amount: 5,100,000 − 250,000 = 4,850,000. The notification text
            // seeded later refers to this same 250,000 expense.
            cashDao.insertCashTransaction(thirdCashTx)

            // 5. Initialize Fee Types
            val fees = listOf(
                FeeTypeEntity("fee-1", classId, "SPP Kelas September", "Iuran operasional kelas bulanan", 50000L, "MONTHLY", "2026-09-30"),
                FeeTypeEntity("fee-2", classId, "Iuran Study Tour", "Kunjungan Industri ke Studio TVRI Jawa Timur", 350000L, "ONCE", "2026-10-31"),
                FeeTypeEntity("fee-3", classId, "Uang Kas Mingguan", "Kas rutin kebersihan & perlengkapan", 10000L, "WEEKLY", "2026-09-28"),
                FeeTypeEntity("fee-4", classId, "Iuran Kegiatan Ujian", "Simulasi Pra-Uji Kompetensi Keahlian", 75000L, "ONCE", "2026-11-15")
            )
            // These are four fee types with a fixed amount and a frequency string each (MONTHLY,
            // ONCE, WEEKLY). fee-3 and fee-4 get no bills below.
            feeDao.insertFeeTypes(fees)

            // 6. Initialize Student Bills sample
            val bills = listOf(
                StudentBillEntity("bill-01", "std-01", "fee-1", "Sep 2026", 50000L, 50000L, "PAID", "2026-09-30"),
                StudentBillEntity("bill-02", "std-02", "fee-1", "Sep 2026", 50000L, 0L, "UNPAID", "2026-09-30"),
                StudentBillEntity("bill-03", "std-03", "fee-1", "Sep 2026", 50000L, 50000L, "PAID", "2026-09-30"),
                StudentBillEntity("bill-04", "std-04", "fee-1", "Sep 2026", 50000L, 25000L, "PARTIAL", "2026-09-30"),
                StudentBillEntity("bill-05", "std-05", "fee-1", "Sep 2026", 50000L, 0L, "UNPAID", "2026-09-30"),
                StudentBillEntity("bill-06", "std-01", "fee-2", "Okt 2026", 350000L, 350000L, "PAID", "2026-10-31"),
                StudentBillEntity("bill-07", "std-02", "fee-2", "Okt 2026", 350000L, 150000L, "PARTIAL", "2026-10-31"),
                StudentBillEntity("bill-08", "std-03", "fee-2", "Okt 2026", 350000L, 0L, "UNPAID", "2026-10-31")
            )
            // Status strings are stored, not computed, and they match the two amounts. For
            // bill-04, 25,000 paid of 50,000 gives PARTIAL, a full amount gives PAID and 0 gives
            // UNPAID. Only std-01 to std-05 are billed for fee-1, and only std-01 to std-03 for
            // fee-2.
            feeDao.insertBills(bills)

            // 7. Initialize default broadcast notifications
            val notifications = listOf(
                NotificationEntity("notif-1", "all", "Tagihan SPP September", "SPP Kelas September jatuh tempo pada 30 September 2026.", "BILL", false, now - day),
                NotificationEntity("notif-2", "all", "Kas Kelas Terupdate", "Pengeluaran Rp 250.000 untuk perlengkapan kelas telah dicatat.", "INFO", true, now - (7 * day))
            )
            // Both notifications are addressed to "all" and differ in category string, boolean
            // flag and age, one day and seven days before now.
            notificationDao.insertNotifications(notifications)

            // 8. Initialize Audit logs sample
            val initialLog = AuditLogEntity(
                "audit-1", "user-treasurer", "Ari Wibowo (Bendahara)", "MEMBUAT TAGIHAN", "FEE_TYPE", "fee-1", "Membuat tagihan SPP September Rp 50.000 untuk semua siswa", now - (20 * day)
            )
            // The audit entry refers to fee-1 by entity type and id. Its timestamp is twenty days
            // back, the same age as the opening cash entry.
            auditLogDao.insertAuditLog(initialLog)
        }
    }
}
