/*
 * Declares Room's queries and writes for the students table. Reads come both as Flows that re-emit
 * on table changes and as one-shot suspend lookups, and inserts replace conflicting rows.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.example.data.model.StudentEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface StudentDao {
    @Query("SELECT * FROM students")
    fun getAllStudents(): Flow<List<StudentEntity>>

    /**
     * Without LIMIT, several matching rows would still surface as one nullable entity.
     */
    @Query("SELECT * FROM students WHERE id = :id")
    fun getStudentById(id: String): Flow<StudentEntity?>

    @Query("SELECT * FROM students WHERE id = :id LIMIT 1")
    suspend fun getStudentByIdDirect(id: String): StudentEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertStudent(student: StudentEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertStudents(students: List<StudentEntity>)

    @Update
    suspend fun updateStudent(student: StudentEntity)

    /**
     * Deleting an id that has no row changes nothing.
     */
    @Query("DELETE FROM students WHERE id = :id")
    suspend fun deleteStudent(id: String)
}
