/*
 * Stores audit entries in the audit_logs table and reads them back as a live list. An insert
 * adapter binds each entity's eight fields to one INSERT OR REPLACE statement. The query flow maps
 * every row back into an AuditLogEntity, newest first. Both go through the database passed in,
 * whose invalidation tracker re-runs the query after each insert.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.AuditLogEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AuditLogDao_Impl(
  __db: RoomDatabase,
) : AuditLogDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfAuditLogEntity: EntityInsertAdapter<AuditLogEntity>
  init {
    this.__db = __db
    // Fields are bound by position starting at 1, so the order in bind must match the column list
    // of the INSERT. An entry whose id already exists replaces that row.
    this.__insertAdapterOfAuditLogEntity = object : EntityInsertAdapter<AuditLogEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `audit_logs` (`id`,`userId`,`userName`,`action`,`entityType`,`entityId`,`details`,`timestamp`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AuditLogEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.userName)
        statement.bindText(4, entity.action)
        statement.bindText(5, entity.entityType)
        statement.bindText(6, entity.entityId)
        statement.bindText(7, entity.details)
        statement.bindLong(8, entity.timestamp)
      }
    }
  }

  /**
   * Runs as a write inside a transaction; the suspend call returns once the row is stored, and a
   * failure inside is thrown to the caller.
   */
  public override suspend fun insertAuditLog(log: AuditLogEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAuditLogEntity.insert(_connection, log)
  }

  public override fun getAllAuditLogs(): Flow<List<AuditLogEntity>> {
    val _sql: String = "SELECT * FROM audit_logs ORDER BY timestamp DESC"
    // The flow is tied to the audit_logs table, so it emits a fresh list each time that table
    // changes; an empty table yields an empty list.
    return createFlow(__db, false, arrayOf("audit_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name once per query, and the row loop then reads by index; a
        // missing column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
        val _columnIndexOfDetails: Int = getColumnIndexOrThrow(_stmt, "details")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<AuditLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AuditLogEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUserName: String
          _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          val _tmpAction: String
          _tmpAction = _stmt.getText(_columnIndexOfAction)
          val _tmpEntityType: String
          _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
          val _tmpEntityId: String
          _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
          val _tmpDetails: String
          _tmpDetails = _stmt.getText(_columnIndexOfDetails)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = AuditLogEntity(_tmpId,_tmpUserId,_tmpUserName,_tmpAction,_tmpEntityType,_tmpEntityId,_tmpDetails,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when reading a row throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
