/*
 * Implements SavingsDao on Room's SQLite connection API for the savings_accounts and
 * savings_transactions tables. The init block builds three statement adapters once, and every
 * instance reuses them. Each adapter pairs a fixed SQL string with a bind function whose
 * positional order must match that string's column list. Suspend write methods hand an adapter a
 * connection inside performSuspending. Reads either return a Flow from createFlow, which reruns
 * the query whenever its named table changes, or run once through performSuspending; each maps
 * rows to entities by column name and closes its statement in a finally block.
 */
package com.example.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.example.data.model.SavingsAccountEntity
import com.example.data.model.SavingsTransactionEntity

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SavingsDao_Impl(
  __db: RoomDatabase,
) : SavingsDao {
  /**
   * The single database handle that every read and write in this class goes through; it is
   * assigned once in init.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfSavingsAccountEntity:
      EntityInsertAdapter<SavingsAccountEntity>

  private val __insertAdapterOfSavingsTransactionEntity:
      EntityInsertAdapter<SavingsTransactionEntity>

  private val __updateAdapterOfSavingsAccountEntity:
      EntityDeleteOrUpdateAdapter<SavingsAccountEntity>

  /**
   * Builds the adapters here so each SQL string and bind mapping exists once per instance rather
   * than once per call.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfSavingsAccountEntity = object :
        EntityInsertAdapter<SavingsAccountEntity>() {
      // INSERT OR REPLACE means that a row colliding with an existing one on a uniqueness
      // constraint deletes and replaces that row instead of failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `savings_accounts` (`id`,`studentId`,`accountNumber`,`balance`) VALUES (?,?,?,?)"

      // Positions 1 to 4 follow the column list in createQuery; reordering one without the other
      // would store values in the wrong columns, for example accountNumber in studentId.
      protected override fun bind(statement: SQLiteStatement, entity: SavingsAccountEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.studentId)
        statement.bindText(3, entity.accountNumber)
        statement.bindLong(4, entity.balance)
      }
    }
    this.__insertAdapterOfSavingsTransactionEntity = object :
        EntityInsertAdapter<SavingsTransactionEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `savings_transactions` (`id`,`savingsAccountId`,`studentId`,`type`,`amount`,`description`,`referenceNumber`,`paymentMethod`,`proofUrl`,`balanceAfter`,`timestamp`,`createdByName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      // The twelve binds follow the column order of the INSERT above; amount, balanceAfter and
      // timestamp are bound as integers, and every other field is bound as text.
      protected override fun bind(statement: SQLiteStatement, entity: SavingsTransactionEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.savingsAccountId)
        statement.bindText(3, entity.studentId)
        statement.bindText(4, entity.type)
        statement.bindLong(5, entity.amount)
        statement.bindText(6, entity.description)
        statement.bindText(7, entity.referenceNumber)
        statement.bindText(8, entity.paymentMethod)
        statement.bindText(9, entity.proofUrl)
        statement.bindLong(10, entity.balanceAfter)
        statement.bindLong(11, entity.timestamp)
        statement.bindText(12, entity.createdByName)
      }
    }
    this.__updateAdapterOfSavingsAccountEntity = object :
        EntityDeleteOrUpdateAdapter<SavingsAccountEntity>() {
      // UPDATE OR ABORT stops the statement on a constraint violation; the SET clause also
      // rewrites id, but to the same value it is matched on.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `savings_accounts` SET `id` = ?,`studentId` = ?,`accountNumber` = ?,`balance` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SavingsAccountEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.studentId)
        statement.bindText(3, entity.accountNumber)
        statement.bindLong(4, entity.balance)
        // Position 5 fills the WHERE clause with the same id, so an entity with id "A1" rewrites
        // row A1, and an id with no row changes nothing.
        statement.bindText(5, entity.id)
      }
    }
  }

  /**
   * The flags passed to performSuspending are read-only false and in-transaction true, so each
   * write here runs as its own writable transaction.
   */
  public override suspend fun insertAccount(account: SavingsAccountEntity): Unit = performSuspending(__db, false, true) { _connection: SQLiteConnection ->
    __insertAdapterOfSavingsAccountEntity.insert(_connection, account)
  }

  /**
   * The whole list is inserted inside one transaction, so an exception on any element rolls back
   * the earlier ones; an empty list writes nothing.
   */
  public override suspend fun insertAccounts(accounts: List<SavingsAccountEntity>): Unit = performSuspending(__db, false, true) { _connection: SQLiteConnection ->
    __insertAdapterOfSavingsAccountEntity.insert(_connection, accounts)
  }

  public override suspend fun insertTransaction(tx: SavingsTransactionEntity): Unit = performSuspending(__db, false, true) { _connection: SQLiteConnection ->
    __insertAdapterOfSavingsTransactionEntity.insert(_connection, tx)
  }

  /**
   * handle reports how many rows matched, but that count is dropped, so callers cannot tell
   * whether the account existed.
   */
  public override suspend fun updateAccount(account: SavingsAccountEntity): Unit = performSuspending(__db, false, true) { _connection: SQLiteConnection ->
    __updateAdapterOfSavingsAccountEntity.handle(_connection, account)
  }

  /**
   * The flow watches savings_accounts, and any write to it through Room reruns the full query and
   * emits a fresh list; there is no ORDER BY, so the row order is not fixed.
   */
  public override fun getAllAccounts(): Flow<List<SavingsAccountEntity>> {
    val _sql: String = "SELECT * FROM savings_accounts"
    return createFlow(__db, false, arrayOf("savings_accounts")) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Resolving indexes by name before stepping makes a missing column throw at once instead
        // of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfAccountNumber: Int = getColumnIndexOrThrow(_stmt, "accountNumber")
        val _columnIndexOfBalance: Int = getColumnIndexOrThrow(_stmt, "balance")
        val _result: MutableList<SavingsAccountEntity> = mutableListOf()
        // Each step advances one row until none remain, so an empty table emits an empty list,
        // never null.
        while (_stmt.step()) {
          val _item: SavingsAccountEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpAccountNumber: String
          _tmpAccountNumber = _stmt.getText(_columnIndexOfAccountNumber)
          val _tmpBalance: Long
          _tmpBalance = _stmt.getLong(_columnIndexOfBalance)
          _item = SavingsAccountEntity(_tmpId,_tmpStudentId,_tmpAccountNumber,_tmpBalance)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even if a getter or constructor throws
        // mid-row.
        _stmt.close()
      }
    }
  }

  /**
   * LIMIT 1 keeps a single row; if several accounts share a studentId, which one is returned is
   * not fixed because there is no ORDER BY. The flow emits null while no account matches.
   */
  public override fun getAccountByStudentId(studentId: String): Flow<SavingsAccountEntity?> {
    val _sql: String = "SELECT * FROM savings_accounts WHERE studentId = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("savings_accounts")) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // Index 1 fills the query's only placeholder.
        _stmt.bindText(_argIndex, studentId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfAccountNumber: Int = getColumnIndexOrThrow(_stmt, "accountNumber")
        val _columnIndexOfBalance: Int = getColumnIndexOrThrow(_stmt, "balance")
        val _result: SavingsAccountEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpAccountNumber: String
          _tmpAccountNumber = _stmt.getText(_columnIndexOfAccountNumber)
          val _tmpBalance: Long
          _tmpBalance = _stmt.getLong(_columnIndexOfBalance)
          _result = SavingsAccountEntity(_tmpId,_tmpStudentId,_tmpAccountNumber,_tmpBalance)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same SQL as the Flow version but runs it once, as a read-only call without a
   * transaction, and returns the current value instead of observing later changes.
   */
  public override suspend fun getAccountByStudentIdDirect(studentId: String): SavingsAccountEntity? {
    val _sql: String = "SELECT * FROM savings_accounts WHERE studentId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, studentId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfAccountNumber: Int = getColumnIndexOrThrow(_stmt, "accountNumber")
        val _columnIndexOfBalance: Int = getColumnIndexOrThrow(_stmt, "balance")
        val _result: SavingsAccountEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpAccountNumber: String
          _tmpAccountNumber = _stmt.getText(_columnIndexOfAccountNumber)
          val _tmpBalance: Long
          _tmpBalance = _stmt.getLong(_columnIndexOfBalance)
          _result = SavingsAccountEntity(_tmpId,_tmpStudentId,_tmpAccountNumber,_tmpBalance)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Orders newest first by timestamp; rows with timestamps 100, 300 and 200 come out as 300, 200,
   * 100, and rows with equal timestamps have no fixed relative order.
   */
  public override fun getAllTransactions(): Flow<List<SavingsTransactionEntity>> {
    val _sql: String = "SELECT * FROM savings_transactions ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("savings_transactions")) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSavingsAccountId: Int = getColumnIndexOrThrow(_stmt, "savingsAccountId")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfProofUrl: Int = getColumnIndexOrThrow(_stmt, "proofUrl")
        val _columnIndexOfBalanceAfter: Int = getColumnIndexOrThrow(_stmt, "balanceAfter")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _result: MutableList<SavingsTransactionEntity> = mutableListOf()
        // Each pass reads all twelve columns of one row; the text columns are read as non-null
        // Strings.
        while (_stmt.step()) {
          val _item: SavingsTransactionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSavingsAccountId: String
          _tmpSavingsAccountId = _stmt.getText(_columnIndexOfSavingsAccountId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpReferenceNumber: String
          _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpProofUrl: String
          _tmpProofUrl = _stmt.getText(_columnIndexOfProofUrl)
          val _tmpBalanceAfter: Long
          _tmpBalanceAfter = _stmt.getLong(_columnIndexOfBalanceAfter)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCreatedByName: String
          _tmpCreatedByName = _stmt.getText(_columnIndexOfCreatedByName)
          // The constructor is called positionally, so the argument order must match
          // SavingsTransactionEntity's parameter order.
          _item = SavingsTransactionEntity(_tmpId,_tmpSavingsAccountId,_tmpStudentId,_tmpType,_tmpAmount,_tmpDescription,_tmpReferenceNumber,_tmpPaymentMethod,_tmpProofUrl,_tmpBalanceAfter,_tmpTimestamp,_tmpCreatedByName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Invalidation is by table, so a change to any student's transactions reruns this query, even
   * when this student's rows are unchanged.
   */
  public override fun getTransactionsByStudent(studentId: String): Flow<List<SavingsTransactionEntity>> {
    val _sql: String = "SELECT * FROM savings_transactions WHERE studentId = ? ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("savings_transactions")) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The student id fills the single placeholder at index 1 before any row is stepped.
        _stmt.bindText(_argIndex, studentId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSavingsAccountId: Int = getColumnIndexOrThrow(_stmt, "savingsAccountId")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfProofUrl: Int = getColumnIndexOrThrow(_stmt, "proofUrl")
        val _columnIndexOfBalanceAfter: Int = getColumnIndexOrThrow(_stmt, "balanceAfter")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _result: MutableList<SavingsTransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SavingsTransactionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSavingsAccountId: String
          _tmpSavingsAccountId = _stmt.getText(_columnIndexOfSavingsAccountId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpReferenceNumber: String
          _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpProofUrl: String
          _tmpProofUrl = _stmt.getText(_columnIndexOfProofUrl)
          val _tmpBalanceAfter: Long
          _tmpBalanceAfter = _stmt.getLong(_columnIndexOfBalanceAfter)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCreatedByName: String
          _tmpCreatedByName = _stmt.getText(_columnIndexOfCreatedByName)
          _item = SavingsTransactionEntity(_tmpId,_tmpSavingsAccountId,_tmpStudentId,_tmpType,_tmpAmount,_tmpDescription,_tmpReferenceNumber,_tmpPaymentMethod,_tmpProofUrl,_tmpBalanceAfter,_tmpTimestamp,_tmpCreatedByName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns no converter classes, consistent with every column here being read and bound only as
   * text or long.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
