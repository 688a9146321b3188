/*
 * Implements the StudentDao operations for the `students` table on a Room database, using the Room
 * SQLite driver API. Writes use two statement adapters that are built once in the init block: an
 * insert adapter that replaces a row on conflict and an update adapter that matches rows by `id`.
 * Both adapters bind the eleven entity fields as text, in column order. Reads prepare a SELECT and
 * look up each column index by name. They then step through the rows to build StudentEntity
 * objects and always close the statement in a finally block. getAllStudents and getStudentById
 * return Flows tied to the `students` table, while the suspend methods run once per call.
 */
package com.example.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.StudentEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress(
    "UNCHECKED_CAST",
    "DEPRECATION",
    "REDUNDANT_PROJECTION",
    "REMOVAL",
)
/**
 * Takes the database that every query and adapter call in this class runs against; the instance
 * holds no other state besides the two adapters.
 */
public class StudentDao_Impl(
    __db: RoomDatabase,
) : StudentDao {
    private val __db: RoomDatabase

    /**
     * Built once and reused by insertStudent and insertStudents, so the SQL text and bind order
     * are defined in one place.
     */
    private val __insertAdapterOfStudentEntity: EntityInsertAdapter<StudentEntity>

    /**
     * Used only by updateStudent; it rewrites every column of the row whose id equals the entity's
     * id.
     */
    private val __updateAdapterOfStudentEntity: EntityDeleteOrUpdateAdapter<StudentEntity>
    init {
        this.__db = __db
        this.__insertAdapterOfStudentEntity = object : EntityInsertAdapter<StudentEntity>() {
            // OR REPLACE means a row that violates a uniqueness constraint is deleted before the
            // new row is inserted, so re-inserting a student with an existing key overwrites it
            // instead of failing.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `students` (`id`,`classId`,`nis`,`nisn`,`fullName`,`gender`,`phone`,`parentName`,`parentPhone`,`photoUrl`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

            // Parameter indexes start at 1 and must follow the column list in createQuery exactly;
            // adding a column means changing both places together.
            protected override fun bind(statement: SQLiteStatement, entity: StudentEntity) {
                statement.bindText(1, entity.id)
                statement.bindText(2, entity.classId)
                statement.bindText(3, entity.nis)
                statement.bindText(4, entity.nisn)
                statement.bindText(5, entity.fullName)
                statement.bindText(6, entity.gender)
                statement.bindText(7, entity.phone)
                statement.bindText(8, entity.parentName)
                statement.bindText(9, entity.parentPhone)
                statement.bindText(10, entity.photoUrl)
                statement.bindText(11, entity.status)
            }
        }
        this.__updateAdapterOfStudentEntity = object : EntityDeleteOrUpdateAdapter<StudentEntity>() {
            // OR ABORT makes a constraint violation fail this statement and undo its changes; an
            // id that matches no row updates nothing and raises no error.
            protected override fun createQuery(): String = "UPDATE OR ABORT `students` SET `id` = ?,`classId` = ?,`nis` = ?,`nisn` = ?,`fullName` = ?,`gender` = ?,`phone` = ?,`parentName` = ?,`parentPhone` = ?,`photoUrl` = ?,`status` = ? WHERE `id` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: StudentEntity) {
                statement.bindText(1, entity.id)
                statement.bindText(2, entity.classId)
                statement.bindText(3, entity.nis)
                statement.bindText(4, entity.nisn)
                statement.bindText(5, entity.fullName)
                statement.bindText(6, entity.gender)
                statement.bindText(7, entity.phone)
                statement.bindText(8, entity.parentName)
                statement.bindText(9, entity.parentPhone)
                statement.bindText(10, entity.photoUrl)
                statement.bindText(11, entity.status)
                // The twelfth parameter fills the WHERE clause with the same id written into SET,
                // so the key itself never changes through this update.
                statement.bindText(12, entity.id)
            }
        }
    }

    /**
     * Runs on a writable connection (isReadOnly false) inside a transaction (inTransaction true),
     * so Flows observing `students` are notified after it commits.
     */
    public override suspend fun insertStudent(student: StudentEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfStudentEntity.insert(_connection, student)
    }

    /**
     * The whole list is written in one transaction, so a failure partway rolls back the rows
     * already inserted; an empty list writes nothing.
     */
    public override suspend fun insertStudents(students: List<StudentEntity>): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfStudentEntity.insert(_connection, students)
    }

    /**
     * The adapter's handle returns the affected row count, but this method discards it, so callers
     * cannot tell whether a matching row existed.
     */
    public override suspend fun updateStudent(student: StudentEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __updateAdapterOfStudentEntity.handle(_connection, student)
    }

    /**
     * Observing the `students` table makes the query re-run and emit a new list after any write to
     * that table, including writes from other DAOs.
     */
    public override fun getAllStudents(): Flow<List<StudentEntity>> {
        // SQLite's default BINARY collation sorts case-sensitively by character code, so "Zaki"
        // comes before "adi"; an empty table emits an empty list.
        val _sql: String = "SELECT * FROM students ORDER BY fullName ASC"
        return createFlow(__db, false, arrayOf("students")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // The finally block closes the statement even if a column lookup or row read throws,
            // which keeps the prepared statement from leaking.
            try {
                // Indexes are resolved by name rather than assumed from position, because the
                // column order of SELECT * follows the table definition; a missing column throws
                // here before any row is read.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfClassId: Int = getColumnIndexOrThrow(_stmt, "classId")
                val _columnIndexOfNis: Int = getColumnIndexOrThrow(_stmt, "nis")
                val _columnIndexOfNisn: Int = getColumnIndexOrThrow(_stmt, "nisn")
                val _columnIndexOfFullName: Int = getColumnIndexOrThrow(_stmt, "fullName")
                val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
                val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
                val _columnIndexOfParentName: Int = getColumnIndexOrThrow(_stmt, "parentName")
                val _columnIndexOfParentPhone: Int = getColumnIndexOrThrow(_stmt, "parentPhone")
                val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _result: MutableList<StudentEntity> = mutableListOf()
                // Each step() moves to the next row and returns false after the last one, so the
                // loop builds exactly one entity per row.
                while (_stmt.step()) {
                    val _item: StudentEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpClassId: String
                    _tmpClassId = _stmt.getText(_columnIndexOfClassId)
                    val _tmpNis: String
                    _tmpNis = _stmt.getText(_columnIndexOfNis)
                    val _tmpNisn: String
                    _tmpNisn = _stmt.getText(_columnIndexOfNisn)
                    val _tmpFullName: String
                    _tmpFullName = _stmt.getText(_columnIndexOfFullName)
                    val _tmpGender: String
                    _tmpGender = _stmt.getText(_columnIndexOfGender)
                    val _tmpPhone: String
                    _tmpPhone = _stmt.getText(_columnIndexOfPhone)
                    val _tmpParentName: String
                    _tmpParentName = _stmt.getText(_columnIndexOfParentName)
                    val _tmpParentPhone: String
                    _tmpParentPhone = _stmt.getText(_columnIndexOfParentPhone)
                    val _tmpPhotoUrl: String
                    _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    _item = StudentEntity(_tmpId,_tmpClassId,_tmpNis,_tmpNisn,_tmpFullName,_tmpGender,_tmpPhone,_tmpParentName,_tmpParentPhone,_tmpPhotoUrl,_tmpStatus)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Emits null while no row has this id, and emits again after any later change to `students`.
     */
    public override fun getStudentById(id: String): Flow<StudentEntity?> {
        // LIMIT 1 lets step() be called at most once below; a second matching row would never be
        // read.
        val _sql: String = "SELECT * FROM students WHERE id = ? LIMIT 1"
        return createFlow(__db, false, arrayOf("students")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // SQLite bind positions are 1-based, so the single id placeholder is parameter 1.
            var _argIndex: Int = 1
            try {
                _stmt.bindText(_argIndex, id)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfClassId: Int = getColumnIndexOrThrow(_stmt, "classId")
                val _columnIndexOfNis: Int = getColumnIndexOrThrow(_stmt, "nis")
                val _columnIndexOfNisn: Int = getColumnIndexOrThrow(_stmt, "nisn")
                val _columnIndexOfFullName: Int = getColumnIndexOrThrow(_stmt, "fullName")
                val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
                val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
                val _columnIndexOfParentName: Int = getColumnIndexOrThrow(_stmt, "parentName")
                val _columnIndexOfParentPhone: Int = getColumnIndexOrThrow(_stmt, "parentPhone")
                val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _result: StudentEntity?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpClassId: String
                    _tmpClassId = _stmt.getText(_columnIndexOfClassId)
                    val _tmpNis: String
                    _tmpNis = _stmt.getText(_columnIndexOfNis)
                    val _tmpNisn: String
                    _tmpNisn = _stmt.getText(_columnIndexOfNisn)
                    val _tmpFullName: String
                    _tmpFullName = _stmt.getText(_columnIndexOfFullName)
                    val _tmpGender: String
                    _tmpGender = _stmt.getText(_columnIndexOfGender)
                    val _tmpPhone: String
                    _tmpPhone = _stmt.getText(_columnIndexOfPhone)
                    val _tmpParentName: String
                    _tmpParentName = _stmt.getText(_columnIndexOfParentName)
                    val _tmpParentPhone: String
                    _tmpParentPhone = _stmt.getText(_columnIndexOfParentPhone)
                    val _tmpPhotoUrl: String
                    _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    _result = StudentEntity(_tmpId,_tmpClassId,_tmpNis,_tmpNisn,_tmpFullName,_tmpGender,_tmpPhone,_tmpParentName,_tmpParentPhone,_tmpPhotoUrl,_tmpStatus)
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
     * Performs a single read instead of observing the table, for callers that need the current
     * value once in a coroutine.
     */
    public override suspend fun getStudentByIdDirect(id: String): StudentEntity? {
        val _sql: String = "SELECT * FROM students WHERE id = ? LIMIT 1"
        // Requests a read-only connection (true) without a transaction (false), since a single
        // SELECT needs no atomicity with other statements.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                _stmt.bindText(_argIndex, id)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfClassId: Int = getColumnIndexOrThrow(_stmt, "classId")
                val _columnIndexOfNis: Int = getColumnIndexOrThrow(_stmt, "nis")
                val _columnIndexOfNisn: Int = getColumnIndexOrThrow(_stmt, "nisn")
                val _columnIndexOfFullName: Int = getColumnIndexOrThrow(_stmt, "fullName")
                val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
                val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
                val _columnIndexOfParentName: Int = getColumnIndexOrThrow(_stmt, "parentName")
                val _columnIndexOfParentPhone: Int = getColumnIndexOrThrow(_stmt, "parentPhone")
                val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _result: StudentEntity?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpClassId: String
                    _tmpClassId = _stmt.getText(_columnIndexOfClassId)
                    val _tmpNis: String
                    _tmpNis = _stmt.getText(_columnIndexOfNis)
                    val _tmpNisn: String
                    _tmpNisn = _stmt.getText(_columnIndexOfNisn)
                    val _tmpFullName: String
                    _tmpFullName = _stmt.getText(_columnIndexOfFullName)
                    val _tmpGender: String
                    _tmpGender = _stmt.getText(_columnIndexOfGender)
                    val _tmpPhone: String
                    _tmpPhone = _stmt.getText(_columnIndexOfPhone)
                    val _tmpParentName: String
                    _tmpParentName = _stmt.getText(_columnIndexOfParentName)
                    val _tmpParentPhone: String
                    _tmpParentPhone = _stmt.getText(_columnIndexOfParentPhone)
                    val _tmpPhotoUrl: String
                    _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    _result = StudentEntity(_tmpId,_tmpClassId,_tmpNis,_tmpNisn,_tmpFullName,_tmpGender,_tmpPhone,_tmpParentName,_tmpParentPhone,_tmpPhotoUrl,_tmpStatus)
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
     * Deleting an id that does not exist affects zero rows and completes normally without an
     * error.
     */
    public override suspend fun deleteStudent(id: String): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM students WHERE id = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        var _argIndex: Int = 1
        try {
            _stmt.bindText(_argIndex, id)
            // A DELETE returns no rows, so a single step() runs it to completion.
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public companion object {
        /**
         * No type converters are needed here because every field is bound and read as plain text.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
