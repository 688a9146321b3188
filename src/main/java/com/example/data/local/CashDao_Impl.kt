/*
 * Implements CashDao on a RoomDatabase. A single insert adapter, built in init, binds all eleven
 * entity fields to an INSERT OR REPLACE statement. The query path builds a Flow that re-runs the
 * SELECT whenever class_cash_transactions changes. Each run prepares a statement, resolves column
 * indices by name, maps every row into a ClassCashTransactionEntity and then closes the statement.
 * The adapter's column list, its bind positions and the constructor call must all stay in the same
 * order.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.ClassCashTransactionEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CashDao_Impl(
  __db: RoomDatabase,
) : CashDao {
  private val __db: RoomDatabase

  /**
   * The adapter is created once in init and reused for every insert.
   */
  private val __insertAdapterOfClassCashTransactionEntity: EntityInsertAdapter<ClassCashTransactionEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfClassCashTransactionEntity = object : EntityInsertAdapter<ClassCashTransactionEntity>() {
      // This column order fixes the placeholder positions that bind fills. OR REPLACE deletes any
      // existing row that conflicts on a unique key and then inserts the new one.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `class_cash_transactions` (`id`,`classId`,`type`,`category`,`amount`,`description`,`referenceNumber`,`proofUrl`,`balanceAfter`,`timestamp`,`createdByName`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      // Indices are 1-based and follow the column list above. For example, amount is the fifth
      // column, so it binds at 5.
      protected override fun bind(statement: SQLiteStatement, entity: ClassCashTransactionEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.classId)
        statement.bindText(3, entity.type)
        statement.bindText(4, entity.category)
        statement.bindLong(5, entity.amount)
        statement.bindText(6, entity.description)
        statement.bindText(7, entity.referenceNumber)
        statement.bindText(8, entity.proofUrl)
        statement.bindLong(9, entity.balanceAfter)
        statement.bindLong(10, entity.timestamp)
        statement.bindText(11, entity.createdByName)
      }
    }
  }

  /**
   * The flags run the insert as a write (not read-only) inside a transaction.
   */
  public override suspend fun insertCashTransaction(tx: ClassCashTransactionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfClassCashTransactionEntity.insert(_connection, tx)
  }

  public override fun getAllCashTransactions(): Flow<List<ClassCashTransactionEntity>> {
    val _sql: String = "SELECT * FROM class_cash_transactions ORDER BY timestamp DESC"
    // The table array tells Room which invalidations re-run the block. The false argument means
    // the query runs without a transaction.
    return createFlow(__db, false, arrayOf("class_cash_transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Resolving indices by name once, before stepping, keeps the row loop independent of the
        // column order that SELECT * returns, and throws at once if a column is missing.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfClassId: Int = getColumnIndexOrThrow(_stmt, "classId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
        val _columnIndexOfProofUrl: Int = getColumnIndexOrThrow(_stmt, "proofUrl")
        val _columnIndexOfBalanceAfter: Int = getColumnIndexOrThrow(_stmt, "balanceAfter")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _result: MutableList<ClassCashTransactionEntity> = mutableListOf()
        // Each step advances one row. An empty table ends the loop at once and yields an empty
        // list, not null.
        while (_stmt.step()) {
          val _item: ClassCashTransactionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpClassId: String
          _tmpClassId = _stmt.getText(_columnIndexOfClassId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpReferenceNumber: String
          _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
          val _tmpProofUrl: String
          _tmpProofUrl = _stmt.getText(_columnIndexOfProofUrl)
          val _tmpBalanceAfter: Long
          _tmpBalanceAfter = _stmt.getLong(_columnIndexOfBalanceAfter)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCreatedByName: String
          _tmpCreatedByName = _stmt.getText(_columnIndexOfCreatedByName)
          // The arguments are positional, so their order must match the entity constructor's
          // parameters.
          _item = ClassCashTransactionEntity(_tmpId,_tmpClassId,_tmpType,_tmpCategory,_tmpAmount,_tmpDescription,_tmpReferenceNumber,_tmpProofUrl,_tmpBalanceAfter,_tmpTimestamp,_tmpCreatedByName)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No converters are needed, because every field is bound and read directly as text or a long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
