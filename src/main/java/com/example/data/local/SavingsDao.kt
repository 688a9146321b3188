/*
 * Declares Room access to savings_accounts and savings_transactions. An account is looked up by
 * studentId, either as a Flow or as a one-shot suspending read. Transactions stream newest first,
 * either for all students or for one.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.model.SavingsAccountEntity
import com.example.data.model.SavingsTransactionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SavingsDao {
    @Query("SELECT * FROM savings_accounts")
    fun getAllAccounts(): Flow<List<SavingsAccountEntity>>

    /**
     * Emits null when no account has this studentId. If several rows match, only the first is
     * returned.
     */
    @Query("SELECT * FROM savings_accounts WHERE studentId = :studentId")
    fun getAccountByStudentId(studentId: String): Flow<SavingsAccountEntity?>

    /**
     * Runs the same query as the Flow above, but once, for use inside suspending logic.
     */
    @Query("SELECT * FROM savings_accounts WHERE studentId = :studentId")
    suspend fun getAccountByStudentIdDirect(studentId: String): SavingsAccountEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAccount(account: SavingsAccountEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAccounts(accounts: List<SavingsAccountEntity>)

    /**
     * Matches by primary key. If no row has that key, nothing is written.
     */
    @Update
    suspend fun updateAccount(account: SavingsAccountEntity)

    @Query("SELECT * FROM savings_transactions ORDER BY timestamp DESC")
    fun getAllTransactions(): Flow<List<SavingsTransactionEntity>>

    /**
     * Uses the same newest-first ordering as getAllTransactions, filtered to one student.
     */
    @Query("SELECT * FROM savings_transactions WHERE studentId = :studentId ORDER BY timestamp DESC")
    fun getTransactionsByStudent(studentId: String): Flow<List<SavingsTransactionEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTransaction(tx: SavingsTransactionEntity)
}
