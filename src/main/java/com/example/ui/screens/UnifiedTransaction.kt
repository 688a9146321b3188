/*
 * Wraps bill payments, class-cash movements and savings movements behind one sealed type so they
 * can be listed, sorted and shown together. Each subclass copies its fields from the wrapped
 * entity when it is constructed and derives the title, category text and money direction from that
 * entity.
 */
package com.example.ui.screens

import com.example.data.model.ClassCashTransactionEntity
import com.example.data.model.PaymentEntity
import com.example.data.model.SavingsTransactionEntity

sealed class UnifiedTransaction {
    abstract val id: String
    abstract val timestamp: Long
    abstract val title: String
    abstract val categoryOrDesc: String
    abstract val amount: Long
    /**
     * The amount is copied unchanged in every subclass, so this flag is the only thing that
     * separates income from outflow.
     */
    abstract val isPositive: Boolean
    abstract val referenceNumber: String
    abstract val operator: String
    abstract val method: String
    
    /**
     * Always counted as income, whatever the entity holds.
     */
    data class BillPayment(val entity: PaymentEntity, val studentName: String) : UnifiedTransaction() {
        override val id = entity.id
        override val timestamp = entity.timestamp
        override val title = "Pembayaran SPP / Iuran — $studentName"
        /**
         * A blank or whitespace-only note falls back to the generic label.
         */
        override val categoryOrDesc = entity.notes.ifBlank { "Pembayaran Tagihan" }
        override val amount = entity.amount
        override val isPositive = true
        override val referenceNumber = entity.referenceNumber
        override val operator = entity.createdByName
        override val method = entity.paymentMethod
    }
    
    data class Cash(val entity: ClassCashTransactionEntity) : UnifiedTransaction() {
        override val id = entity.id
        override val timestamp = entity.timestamp
        override val title = entity.description
        override val categoryOrDesc = "Kas: ${entity.category}"
        override val amount = entity.amount
        /**
         * Only the exact string "INCOME" counts as income; any other type, including different
         * letter case, counts as outflow.
         */
        override val isPositive = entity.type == "INCOME"
        override val referenceNumber = entity.referenceNumber
        override val operator = entity.createdByName
        /**
         * Fixed for every cash entry and not read from the entity.
         */
        override val method = "TUNAI"
    }
    
    data class Savings(val entity: SavingsTransactionEntity, val studentName: String) : UnifiedTransaction() {
        override val id = entity.id
        override val timestamp = entity.timestamp
        /**
         * The type decides both the title and isPositive: "DEPOSIT" gives the deposit title and
         * true, and any other string gives the withdrawal title and false.
         */
        override val title = (if (entity.type == "DEPOSIT") "Setor Tabungan" else "Tarik Tabungan") + " — $studentName"
        override val categoryOrDesc = entity.description
        override val amount = entity.amount
        override val isPositive = entity.type == "DEPOSIT"
        override val referenceNumber = entity.referenceNumber
        override val operator = entity.createdByName
        override val method = entity.paymentMethod
    }
}
