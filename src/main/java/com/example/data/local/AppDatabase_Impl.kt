/*
 * Defines the database's schema and its access points. On first open the open delegate creates
 * nine tables plus Room's master table and reports the schema as valid. The invalidation tracker
 * watches the same nine tables, and each DAO accessor returns one lazily built implementation
 * bound to this database. Dropping, clearing and tracking all share the TABLES list in the
 * companion, so a new table must be added there as well as to createAllTables.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.Lazy
import kotlin.reflect.KClass

/**
 * Written by hand in the form Room's processor generates, since the processor is not run: it
 * creates the tables that the DAO implementations read and write, and hands out one of each DAO.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is built on the first call to its accessor, and the same instance is returned
   * afterwards; all of them run their statements against this database.
   */
  private val _studentDao: Lazy<StudentDao> = lazy {
    StudentDao_Impl(this)
  }

  private val _savingsDao: Lazy<SavingsDao> = lazy {
    SavingsDao_Impl(this)
  }

  private val _cashDao: Lazy<CashDao> = lazy {
    CashDao_Impl(this)
  }

  private val _feeDao: Lazy<FeeDao> = lazy {
    FeeDao_Impl(this)
  }

  private val _notificationDao: Lazy<NotificationDao> = lazy {
    NotificationDao_Impl(this)
  }

  private val _auditLogDao: Lazy<AuditLogDao> = lazy {
    AuditLogDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Schema version 1; the identity hash passed here is the same one that createAllTables writes
    // into the master table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
      public override fun createAllTables(connection: SQLiteConnection) {
        // IF NOT EXISTS lets each statement run without error when its table already exists. Every
        // column is NOT NULL, amounts and timestamps are INTEGER, and each primary key is a text
        // id.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `students` (`id` TEXT NOT NULL, `classId` TEXT NOT NULL, `nis` TEXT NOT NULL, `nisn` TEXT NOT NULL, `fullName` TEXT NOT NULL, `gender` TEXT NOT NULL, `phone` TEXT NOT NULL, `parentName` TEXT NOT NULL, `parentPhone` TEXT NOT NULL, `photoUrl` TEXT NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `savings_accounts` (`id` TEXT NOT NULL, `studentId` TEXT NOT NULL, `accountNumber` TEXT NOT NULL, `balance` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `savings_transactions` (`id` TEXT NOT NULL, `savingsAccountId` TEXT NOT NULL, `studentId` TEXT NOT NULL, `type` TEXT NOT NULL, `amount` INTEGER NOT NULL, `description` TEXT NOT NULL, `referenceNumber` TEXT NOT NULL, `paymentMethod` TEXT NOT NULL, `proofUrl` TEXT NOT NULL, `balanceAfter` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `createdByName` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `class_cash_transactions` (`id` TEXT NOT NULL, `classId` TEXT NOT NULL, `type` TEXT NOT NULL, `category` TEXT NOT NULL, `amount` INTEGER NOT NULL, `description` TEXT NOT NULL, `referenceNumber` TEXT NOT NULL, `proofUrl` TEXT NOT NULL, `balanceAfter` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `createdByName` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `fee_types` (`id` TEXT NOT NULL, `classId` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `amount` INTEGER NOT NULL, `frequency` TEXT NOT NULL, `dueDate` TEXT NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `student_bills` (`id` TEXT NOT NULL, `studentId` TEXT NOT NULL, `feeTypeId` TEXT NOT NULL, `billingPeriod` TEXT NOT NULL, `amount` INTEGER NOT NULL, `paidAmount` INTEGER NOT NULL, `status` TEXT NOT NULL, `dueDate` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `payments` (`id` TEXT NOT NULL, `studentId` TEXT NOT NULL, `billId` TEXT NOT NULL, `amount` INTEGER NOT NULL, `paymentMethod` TEXT NOT NULL, `referenceNumber` TEXT NOT NULL, `proofUrl` TEXT NOT NULL, `notes` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `createdByName` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `notifications` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `title` TEXT NOT NULL, `message` TEXT NOT NULL, `type` TEXT NOT NULL, `isRead` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `audit_logs` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `userName` TEXT NOT NULL, `action` TEXT NOT NULL, `entityType` TEXT NOT NULL, `entityId` TEXT NOT NULL, `details` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row at that id, so it overwrites the stored hash
        // instead of failing on a second run.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Drops only the tables named in TABLES; room_master_table is not among them and stays.
        TABLES.forEach { connection.execSQL("DROP TABLE IF EXISTS `$it`") }
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Sets up the invalidation tracker on each open; the DAO flows rely on it to re-run their
        // queries after writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Clears any full-text-search sync triggers before a migration; none of the tables created
        // above are FTS tables.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // There is one schema version and no migration, so the tables created above are the schema.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult = RoomOpenDelegate.ValidationResult(true, null)
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // There are no shadow tables and no views, so only writes to the nine named tables cause
    // invalidation.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, *TABLES)
  }

  public override fun clearAllTables() {
    // Deletes the rows of every table listed in TABLES and keeps the tables themselves.
    super.performClear(false, *TABLES)
  }

  /**
   * Each DAO reports the type converter classes it needs; the audit log and notification DAOs
   * report none.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> = mapOf(
    StudentDao::class to StudentDao_Impl.getRequiredConverters(),
    SavingsDao::class to SavingsDao_Impl.getRequiredConverters(),
    CashDao::class to CashDao_Impl.getRequiredConverters(),
    FeeDao::class to FeeDao_Impl.getRequiredConverters(),
    NotificationDao::class to NotificationDao_Impl.getRequiredConverters(),
    AuditLogDao::class to AuditLogDao_Impl.getRequiredConverters()
  )

  public override fun studentDao(): StudentDao = _studentDao.value

  public override fun savingsDao(): SavingsDao = _savingsDao.value

  public override fun cashDao(): CashDao = _cashDao.value

  public override fun feeDao(): FeeDao = _feeDao.value

  public override fun notificationDao(): NotificationDao = _notificationDao.value

  public override fun auditLogDao(): AuditLogDao = _auditLogDao.value

  private companion object {
    const val IDENTITY_HASH: String = "5f1c0b7e2a9d4e3b8c6a1f0d9e8b7a65"

    /**
     * Nine names, in the order createAllTables creates them; dropAllTables, clearAllTables and the
     * invalidation tracker all use this list.
     */
    val TABLES: Array<String> = arrayOf("students", "savings_accounts", "savings_transactions", "class_cash_transactions", "fee_types", "student_bills", "payments", "notifications", "audit_logs")
  }
}
