/*
 * Declares Room access to class_cash_transactions: a Flow that re-emits the whole table, latest
 * timestamp first, whenever the table changes, and a suspending insert that replaces rows with a
 * conflicting key.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.model.ClassCashTransactionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CashDao {
    @Query("SELECT * FROM class_cash_transactions ORDER BY timestamp DESC")
    fun getAllCashTransactions(): Flow<List<ClassCashTransactionEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCashTransaction(tx: ClassCashTransactionEntity)
}
