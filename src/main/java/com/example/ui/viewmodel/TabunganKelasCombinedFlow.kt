/*
 * Merges nine upstream flows into one TabunganKelasUiState and recomputes the cash, savings and
 * bill totals whenever any source emits. The flows array is read by position: index 0 must carry
 * students, 1 savings accounts, and so on through 8 for audit logs, each emitting a List of the
 * matching entity. With fewer than nine flows, reading the missing index throws. A misordered
 * array fails at the casts or later, when elements are read.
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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

// Combines the nine data flows into a single UI state with dashboard aggregates
class TabunganKelasCombinedFlow(
    private val flows: Array<Flow<*>>
) : Flow<TabunganKelasUiState> {
    /**
     * The casts to List of an entity type cannot be checked at runtime because of type erasure, so
     * this silences the warning.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<TabunganKelasUiState>) {
        // combine emits nothing until every source has emitted once, then reruns this block with
        // the latest value of all sources.
        combine(*flows) { flowValues ->
            val students = flowValues[0] as List<StudentEntity>
            val savingsAccounts = flowValues[1] as List<SavingsAccountEntity>
            val savingsTxs = flowValues[2] as List<SavingsTransactionEntity>
            val classCashTxs = flowValues[3] as List<ClassCashTransactionEntity>
            val feeTypes = flowValues[4] as List<FeeTypeEntity>
            val studentBills = flowValues[5] as List<StudentBillEntity>
            val payments = flowValues[6] as List<PaymentEntity>
            val notifications = flowValues[7] as List<NotificationEntity>
            val auditLogs = flowValues[8] as List<AuditLogEntity>

            // Summing Kas Kelas Income/Expense
            val totalIncome = classCashTxs.filter { it.type == "INCOME" }.fold(0L) { acc, item -> acc + item.amount }
            // Transactions whose type is neither INCOME nor EXPENSE count toward neither total.
            val totalExpense = classCashTxs.filter { it.type == "EXPENSE" }.fold(0L) { acc, item -> acc + item.amount }
            // For example, incomes of 50000 and 20000 against one 30000 expense give a balance of
            // 40000.
            val balance = totalIncome - totalExpense

            // Summing student aggregate balances
            val totalSavings = savingsAccounts.fold(0L) { acc, account -> acc + account.balance }

            // Count paid/unpaid bills and compute unpaid amount across bills
            val paidCount = studentBills.count { it.status == "PAID" }
            // Any status other than exactly "PAID", including partly paid bills, counts as unpaid.
            val unpaidCount = studentBills.count { it.status != "PAID" }
            // Only the remainder counts: a bill of 100000 with 40000 paid adds 60000.
            val unpaidAmt = studentBills.filter { it.status != "PAID" }.fold(0L) { acc, bill -> acc + (bill.amount - bill.paidAmount) }

            // isLoading is false because a state is built only after every source has emitted.
            TabunganKelasUiState(
                isLoading = false,
                students = students,
                savingsAccounts = savingsAccounts,
                savingsTransactions = savingsTxs,
                cashTransactions = classCashTxs,
                feeTypes = feeTypes,
                bills = studentBills,
                payments = payments,
                notifications = notifications,
                auditLogs = auditLogs,
                cashBalance = balance,
                totalIncome = totalIncome,
                totalExpense = totalExpense,
                totalSavings = totalSavings,
                paidBillsCount = paidCount,
                unpaidBillsCount = unpaidCount,
                totalArrearsAmount = unpaidAmt
            )
        }.collect(collector)
    }
}
