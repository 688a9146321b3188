/*
 * Implements FeeDao on top of a RoomDatabase for three tables: fee_types, student_bills and
 * payments. Writes go through adapter objects built once in init; each adapter pairs a fixed SQL
 * string with a bind method that copies entity fields into numbered placeholders, and the suspend
 * write methods run them through performSuspending inside a writable transaction. Reads come in
 * two forms: Flow queries built with createFlow, which re-run whenever a named table changes, and
 * a one-shot suspend lookup. Every read prepares a statement, finds column positions by name,
 * builds one entity per row in constructor order, and closes the statement in a finally block.
 */
package com.example.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.FeeTypeEntity
import com.example.data.model.PaymentEntity
import com.example.data.model.StudentBillEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class FeeDao_Impl(
  __db: RoomDatabase,
) : FeeDao {
  /**
   * The single database handle shared by every method here; it supplies the connections for writes
   * and the table invalidation that drives the Flow queries.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by both insertFeeType and insertFeeTypes. Because its SQL uses
   * INSERT OR REPLACE, a new row that hits a unique constraint replaces the row already there
   * instead of failing.
   */
  private val __insertAdapterOfFeeTypeEntity: EntityInsertAdapter<FeeTypeEntity>

  private val __insertAdapterOfStudentBillEntity: EntityInsertAdapter<StudentBillEntity>

  private val __insertAdapterOfPaymentEntity: EntityInsertAdapter<PaymentEntity>

  /**
   * Used only by updateBill. Its SQL matches the row by id, so an entity whose id has no row
   * changes nothing.
   */
  private val __updateAdapterOfStudentBillEntity: EntityDeleteOrUpdateAdapter<StudentBillEntity>

  /**
   * All four adapters are created here, before any DAO method can run. In each adapter the column
   * list in createQuery and the placeholder numbers in bind must stay in the same order, or values
   * land in the wrong columns.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfFeeTypeEntity = object : EntityInsertAdapter<FeeTypeEntity>() {
      override fun createQuery(): String =
          "INSERT OR REPLACE INTO `fee_types` (`id`,`classId`,`name`,`description`,`amount`,`frequency`,`dueDate`,`isActive`) VALUES (?,?,?,?,?,?,?,?)"

      // Placeholders are 1-based and follow the column list: position 1 is id and position 8 is
      // isActive.
      override fun bind(statement: SQLiteStatement, entity: FeeTypeEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.classId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.description)
        statement.bindLong(5, entity.amount)
        statement.bindText(6, entity.frequency)
        statement.bindText(7, entity.dueDate)
        // SQLite has no boolean type, so the flag is stored as 1 or 0. getAllFeeTypes reads it
        // back as true for any nonzero value and filters on isActive = 1.
        val _tmp = if (entity.isActive) 1L else 0L
        statement.bindLong(8, _tmp)
      }
    }
    this.__insertAdapterOfStudentBillEntity = object : EntityInsertAdapter<StudentBillEntity>() {
      override fun createQuery(): String =
          "INSERT OR REPLACE INTO `student_bills` (`id`,`studentId`,`feeTypeId`,`billingPeriod`,`amount`,`paidAmount`,`status`,`dueDate`) VALUES (?,?,?,?,?,?,?,?)"

      // Eight placeholders in the same order as the student_bills column list. amount and
      // paidAmount are bound as whole-number longs, with no fractional part.
      override fun bind(statement: SQLiteStatement, entity: StudentBillEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.studentId)
        statement.bindText(3, entity.feeTypeId)
        statement.bindText(4, entity.billingPeriod)
        statement.bindLong(5, entity.amount)
        statement.bindLong(6, entity.paidAmount)
        statement.bindText(7, entity.status)
        statement.bindText(8, entity.dueDate)
      }
    }
    this.__insertAdapterOfPaymentEntity = object : EntityInsertAdapter<PaymentEntity>() {
      override fun createQuery(): String =
          "INSERT OR REPLACE INTO `payments` (`id`,`studentId`,`billId`,`amount`,`paymentMethod`,`referenceNumber`,`proofUrl`,`notes`,`timestamp`,`createdByName`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Ten placeholders for the payments columns. timestamp is stored as a long, and
      // getAllPayments and getPaymentsByStudent sort on that number.
      override fun bind(statement: SQLiteStatement, entity: PaymentEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.studentId)
        statement.bindText(3, entity.billId)
        statement.bindLong(4, entity.amount)
        statement.bindText(5, entity.paymentMethod)
        statement.bindText(6, entity.referenceNumber)
        statement.bindText(7, entity.proofUrl)
        statement.bindText(8, entity.notes)
        statement.bindLong(9, entity.timestamp)
        statement.bindText(10, entity.createdByName)
      }
    }
    // The SET list assigns all eight columns, so every field of the passed entity overwrites the
    // stored row, including fields the caller left unchanged.
    this.__updateAdapterOfStudentBillEntity = object : EntityDeleteOrUpdateAdapter<StudentBillEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `student_bills` SET `id` = ?,`studentId` = ?,`feeTypeId` = ?,`billingPeriod` = ?,`amount` = ?,`paidAmount` = ?,`status` = ?,`dueDate` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: StudentBillEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.studentId)
        statement.bindText(3, entity.feeTypeId)
        statement.bindText(4, entity.billingPeriod)
        statement.bindLong(5, entity.amount)
        statement.bindLong(6, entity.paidAmount)
        statement.bindText(7, entity.status)
        statement.bindText(8, entity.dueDate)
        // The ninth placeholder fills the WHERE clause. Position 1 also receives the same id, so
        // the key is rewritten to its current value and the row identity stays the same.
        statement.bindText(9, entity.id)
      }
    }
  }

  /**
   * The flags are isReadOnly = false and inTransaction = true, so the insert runs on a writable
   * connection inside a transaction.
   */
  public override suspend fun insertFeeType(feeType: FeeTypeEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFeeTypeEntity.insert(_connection, feeType)
  }

  /**
   * The whole list is inserted inside one transaction. If a row fails and throws, the earlier rows
   * in this call roll back with it. An empty list writes nothing.
   */
  public override suspend fun insertFeeTypes(feeTypes: List<FeeTypeEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFeeTypeEntity.insert(_connection, feeTypes)
  }

  /**
   * Same write path as insertFeeType, but for a single bill row.
   */
  public override suspend fun insertBill(bill: StudentBillEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStudentBillEntity.insert(_connection, bill)
  }

  /**
   * Batch version of insertBill. It uses the same single transaction, so a failure rolls back all
   * bills from this call.
   */
  public override suspend fun insertBills(bills: List<StudentBillEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStudentBillEntity.insert(_connection, bills)
  }

  /**
   * Writes one payment. Nothing here changes the related bill's paidAmount or status; callers must
   * make that change separately, for example through updateBill.
   */
  public override suspend fun insertPayment(payment: PaymentEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPaymentEntity.insert(_connection, payment)
  }

  /**
   * handle returns the number of rows it changed, but this method returns Unit, so callers cannot
   * tell whether a matching row existed.
   */
  public override suspend fun updateBill(bill: StudentBillEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfStudentBillEntity.handle(_connection, bill)
  }

  /**
   * Returns only active fee types, sorted by name. createFlow watches the fee_types table and
   * re-runs the whole query each time that table is written, then emits a fresh list.
   */
  public override fun getAllFeeTypes(): Flow<List<FeeTypeEntity>> {
    val _sql: String = "SELECT * FROM fee_types WHERE isActive = 1 ORDER BY name ASC"
    // The false argument means the query is not wrapped in a transaction. The table array lists
    // what the Flow observes for invalidation.
    return createFlow(__db, false, arrayOf("fee_types")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name, so SELECT * does not depend on the table's physical column
        // order. getColumnIndexOrThrow throws if a column is missing, for example after a schema
        // change.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfClassId: Int = getColumnIndexOrThrow(_stmt, "classId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfFrequency: Int = getColumnIndexOrThrow(_stmt, "frequency")
        val _columnIndexOfDueDate: Int = getColumnIndexOrThrow(_stmt, "dueDate")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: MutableList<FeeTypeEntity> = mutableListOf()
        // step moves to the next row and returns false once the rows run out. An empty result
        // therefore gives an empty list, not null.
        while (_stmt.step()) {
          val _item: FeeTypeEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpClassId: String
          _tmpClassId = _stmt.getText(_columnIndexOfClassId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpFrequency: String
          _tmpFrequency = _stmt.getText(_columnIndexOfFrequency)
          val _tmpDueDate: String
          _tmpDueDate = _stmt.getText(_columnIndexOfDueDate)
          val _tmpIsActive: Boolean
          val _tmp: Int
          // The stored integer is converted back to a Boolean: 1 becomes true and 0 becomes false.
          // Because of the WHERE clause, every row returned here is true.
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          // The arguments are positional, so they must match FeeTypeEntity's constructor order,
          // which here is the same as the insert column order.
          _item = FeeTypeEntity(_tmpId,_tmpClassId,_tmpName,_tmpDescription,_tmpAmount,_tmpFrequency,_tmpDueDate,_tmpIsActive)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing happens in finally, so the statement is released even when a column lookup or a
        // row read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Sorting on dueDate uses SQLite's ordering of the stored strings. The order is chronological
   * only if the stored format sorts that way as text.
   */
  public override fun getAllBills(): Flow<List<StudentBillEntity>> {
    val _sql: String = "SELECT * FROM student_bills ORDER BY dueDate ASC"
    // This Flow re-runs the query after any write to student_bills, including insertBill,
    // insertBills and updateBill.
    return createFlow(__db, false, arrayOf("student_bills")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfFeeTypeId: Int = getColumnIndexOrThrow(_stmt, "feeTypeId")
        val _columnIndexOfBillingPeriod: Int = getColumnIndexOrThrow(_stmt, "billingPeriod")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfPaidAmount: Int = getColumnIndexOrThrow(_stmt, "paidAmount")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDueDate: Int = getColumnIndexOrThrow(_stmt, "dueDate")
        val _result: MutableList<StudentBillEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: StudentBillEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpFeeTypeId: String
          _tmpFeeTypeId = _stmt.getText(_columnIndexOfFeeTypeId)
          val _tmpBillingPeriod: String
          _tmpBillingPeriod = _stmt.getText(_columnIndexOfBillingPeriod)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpPaidAmount: Long
          _tmpPaidAmount = _stmt.getLong(_columnIndexOfPaidAmount)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDueDate: String
          _tmpDueDate = _stmt.getText(_columnIndexOfDueDate)
          _item = StudentBillEntity(_tmpId,_tmpStudentId,_tmpFeeTypeId,_tmpBillingPeriod,_tmpAmount,_tmpPaidAmount,_tmpStatus,_tmpDueDate)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Bills for one student, earliest due first. The Flow watches the whole student_bills table, so
   * a write to another student's bill also triggers a re-query and a new list.
   */
  public override fun getBillsByStudent(studentId: String): Flow<List<StudentBillEntity>> {
    val _sql: String = "SELECT * FROM student_bills WHERE studentId = ? ORDER BY dueDate ASC"
    return createFlow(__db, false, arrayOf("student_bills")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The student id is bound to placeholder 1 before stepping, so the same SQL string is
        // reused with different ids and no value is placed into the SQL text.
        _stmt.bindText(_argIndex, studentId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfFeeTypeId: Int = getColumnIndexOrThrow(_stmt, "feeTypeId")
        val _columnIndexOfBillingPeriod: Int = getColumnIndexOrThrow(_stmt, "billingPeriod")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfPaidAmount: Int = getColumnIndexOrThrow(_stmt, "paidAmount")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDueDate: Int = getColumnIndexOrThrow(_stmt, "dueDate")
        val _result: MutableList<StudentBillEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: StudentBillEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpFeeTypeId: String
          _tmpFeeTypeId = _stmt.getText(_columnIndexOfFeeTypeId)
          val _tmpBillingPeriod: String
          _tmpBillingPeriod = _stmt.getText(_columnIndexOfBillingPeriod)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpPaidAmount: Long
          _tmpPaidAmount = _stmt.getLong(_columnIndexOfPaidAmount)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDueDate: String
          _tmpDueDate = _stmt.getText(_columnIndexOfDueDate)
          _item = StudentBillEntity(_tmpId,_tmpStudentId,_tmpFeeTypeId,_tmpBillingPeriod,_tmpAmount,_tmpPaidAmount,_tmpStatus,_tmpDueDate)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot read. The flags isReadOnly = true and inTransaction = false open a read connection
   * with no transaction. LIMIT 1 stops SQLite after the first matching row.
   */
  public override suspend fun getBillById(id: String): StudentBillEntity? {
    val _sql: String = "SELECT * FROM student_bills WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfFeeTypeId: Int = getColumnIndexOrThrow(_stmt, "feeTypeId")
        val _columnIndexOfBillingPeriod: Int = getColumnIndexOrThrow(_stmt, "billingPeriod")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfPaidAmount: Int = getColumnIndexOrThrow(_stmt, "paidAmount")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDueDate: Int = getColumnIndexOrThrow(_stmt, "dueDate")
        val _result: StudentBillEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpFeeTypeId: String
          _tmpFeeTypeId = _stmt.getText(_columnIndexOfFeeTypeId)
          val _tmpBillingPeriod: String
          _tmpBillingPeriod = _stmt.getText(_columnIndexOfBillingPeriod)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpPaidAmount: Long
          _tmpPaidAmount = _stmt.getLong(_columnIndexOfPaidAmount)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDueDate: String
          _tmpDueDate = _stmt.getText(_columnIndexOfDueDate)
          _result = StudentBillEntity(_tmpId,_tmpStudentId,_tmpFeeTypeId,_tmpBillingPeriod,_tmpAmount,_tmpPaidAmount,_tmpStatus,_tmpDueDate)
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
   * Newest payments come first because timestamp is sorted as a number in descending order: a row
   * with timestamp 200 comes before one with 100.
   */
  public override fun getAllPayments(): Flow<List<PaymentEntity>> {
    val _sql: String = "SELECT * FROM payments ORDER BY timestamp DESC"
    // Only the payments table is observed, so bill or fee type changes do not cause this Flow to
    // emit.
    return createFlow(__db, false, arrayOf("payments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfBillId: Int = getColumnIndexOrThrow(_stmt, "billId")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
        val _columnIndexOfProofUrl: Int = getColumnIndexOrThrow(_stmt, "proofUrl")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _result: MutableList<PaymentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PaymentEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpBillId: String
          _tmpBillId = _stmt.getText(_columnIndexOfBillId)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpReferenceNumber: String
          _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
          val _tmpProofUrl: String
          _tmpProofUrl = _stmt.getText(_columnIndexOfProofUrl)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCreatedByName: String
          _tmpCreatedByName = _stmt.getText(_columnIndexOfCreatedByName)
          _item = PaymentEntity(_tmpId,_tmpStudentId,_tmpBillId,_tmpAmount,_tmpPaymentMethod,_tmpReferenceNumber,_tmpProofUrl,_tmpNotes,_tmpTimestamp,_tmpCreatedByName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The same mapping as getAllPayments, filtered by studentId bound to placeholder 1. It
   * re-queries after any write to payments.
   */
  public override fun getPaymentsByStudent(studentId: String): Flow<List<PaymentEntity>> {
    val _sql: String = "SELECT * FROM payments WHERE studentId = ? ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("payments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, studentId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfBillId: Int = getColumnIndexOrThrow(_stmt, "billId")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
        val _columnIndexOfProofUrl: Int = getColumnIndexOrThrow(_stmt, "proofUrl")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _result: MutableList<PaymentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PaymentEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpBillId: String
          _tmpBillId = _stmt.getText(_columnIndexOfBillId)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpReferenceNumber: String
          _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
          val _tmpProofUrl: String
          _tmpProofUrl = _stmt.getText(_columnIndexOfProofUrl)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCreatedByName: String
          _tmpCreatedByName = _stmt.getText(_columnIndexOfCreatedByName)
          _item = PaymentEntity(_tmpId,_tmpStudentId,_tmpBillId,_tmpAmount,_tmpPaymentMethod,_tmpReferenceNumber,_tmpProofUrl,_tmpNotes,_tmpTimestamp,_tmpCreatedByName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The list is empty because every column is read and written directly as text or as a long, so
   * no type converter classes are needed.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
