/*
 * Declares Room access to three tables: fee_types, student_bills and payments. The list reads
 * return Flows that re-emit when their table changes. getBillById is a one-shot suspending lookup
 * that returns null when no bill has that id. The inserts replace rows with conflicting keys,
 * while updateBill changes only an existing row matched by primary key.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.model.FeeTypeEntity
import com.example.data.model.PaymentEntity
import com.example.data.model.StudentBillEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FeeDao {
    @Query("SELECT * FROM fee_types")
    fun getAllFeeTypes(): Flow<List<FeeTypeEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFeeType(feeType: FeeTypeEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFeeTypes(feeTypes: List<FeeTypeEntity>)

    @Query("SELECT * FROM student_bills")
    fun getAllBills(): Flow<List<StudentBillEntity>>

    /**
     * No ORDER BY is given, so the order of a student's bills is unspecified.
     */
    @Query("SELECT * FROM student_bills WHERE studentId = :studentId")
    fun getBillsByStudent(studentId: String): Flow<List<StudentBillEntity>>

    @Query("SELECT * FROM student_bills WHERE id = :id")
    suspend fun getBillById(id: String): StudentBillEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBill(bill: StudentBillEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBills(bills: List<StudentBillEntity>)

    /**
     * Unlike insertBill, this leaves the table unchanged when no row has the bill's key.
     */
    @Update
    suspend fun updateBill(bill: StudentBillEntity)

    @Query("SELECT * FROM payments")
    fun getAllPayments(): Flow<List<PaymentEntity>>

    /**
     * As with bills, no ordering is applied to a student's payments.
     */
    @Query("SELECT * FROM payments WHERE studentId = :studentId")
    fun getPaymentsByStudent(studentId: String): Flow<List<PaymentEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPayment(payment: PaymentEntity)
}
