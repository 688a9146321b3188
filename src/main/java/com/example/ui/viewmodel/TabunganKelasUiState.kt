/*
 * Holds one read-only snapshot of the data a screen shows: the student, savings, cash, fee, bill,
 * payment, notification and audit-log lists, alongside summary totals and paid and unpaid bill
 * counts kept as separate fields.
 */
package com.example.ui.viewmodel

import com.example.data.model.AuditLogEntity
import com.example.data.model.ClassCashTransactionEntity
import com.example.data.model.FeeTypeEntity
import com.example.data.model.NotificationEntity
import com.example.data.model.PaymentEntity
import com.example.data.model.SavingsAccountEntity
import com.example.data.model.SavingsTransactionEntity
import com.example.data.model.StudentBillEntity
import com.example.data.model.StudentEntity

/**
 * Every field has a default, so TabunganKelasUiState() is an idle state with empty lists and zero
 * amounts; as a data class with val fields, a changed state is built with copy. Nothing here keeps
 * the totals and counts in step with the lists.
 */
data class TabunganKelasUiState(
    val isLoading: Boolean = false,
    val students: List<StudentEntity> = emptyList(),
    val savingsAccounts: List<SavingsAccountEntity> = emptyList(),
    val savingsTransactions: List<SavingsTransactionEntity> = emptyList(),
    val cashTransactions: List<ClassCashTransactionEntity> = emptyList(),
    val feeTypes: List<FeeTypeEntity> = emptyList(),
    val bills: List<StudentBillEntity> = emptyList(),
    val payments: List<PaymentEntity> = emptyList(),
    val notifications: List<NotificationEntity> = emptyList(),
    val auditLogs: List<AuditLogEntity> = emptyList(),
    val cashBalance: Long = 0L,
    val totalIncome: Long = 0L,
    val totalExpense: Long = 0L,
    val totalSavings: Long = 0L,
    val paidBillsCount: Int = 0,
    val unpaidBillsCount: Int = 0,
    val totalArrearsAmount: Long = 0L
)
