/*
 * Builds one history from bill payments, cash rows and savings rows. Each is wrapped as a
 * UnifiedTransaction, and all of them are sorted by timestamp, newest first, so every card reads
 * only the wrapper's shared fields. Student names come from the students in state by id. The cash
 * and savings forms appear only where canManageTransactions holds; they keep their own field text
 * and send parsed amounts to the view model, whose results reach the history through the same ui
 * state.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.core.designsystem.Formatters
import com.example.data.model.StudentEntity
import com.example.ui.theme.EmeraldSuccess
import com.example.ui.viewmodel.TabunganKelasViewModel

/**
 * Transaksi: for roles that manage transactions, the class cash and savings forms; for everyone,
 * the payments, cash and savings rows as one history, newest first.
 */
@Composable
fun TransactionsScreen(viewModel: TabunganKelasViewModel) {
    val state by viewModel.uiState.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    // A row whose student id matches no student gets an empty name rather than being dropped.
    val names = state.students.associate { it.id to it.fullName }
    // sortedByDescending is stable, so rows with equal timestamps keep the concatenation order:
    // payments, then cash, then savings.
    val history = (
        state.payments.map { UnifiedTransaction.BillPayment(it, names[it.studentId].orEmpty()) } +
            state.cashTransactions.map { UnifiedTransaction.Cash(it) } +
            state.savingsTransactions.map { UnifiedTransaction.Savings(it, names[it.studentId].orEmpty()) }
        ).sortedByDescending { it.timestamp }
    ScreenColumn {
        if (user.role.canManageTransactions()) {
            CashForm(viewModel)
            SavingsForm(viewModel, state.students)
        }
        SectionTitle("Riwayat Transaksi")
        history.forEach { tx ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(tx.title, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        // The sign and the colour both come from isPositive, and the amount is
                        // formatted as given.
                        Text(
                            (if (tx.isPositive) "+" else "-") + Formatters.formatRupiah(tx.amount),
                            color = if (tx.isPositive) EmeraldSuccess else MaterialTheme.colorScheme.error
                        )
                    }
                    Text(tx.categoryOrDesc, style = MaterialTheme.typography.bodySmall)
                    Text("${tx.referenceNumber} • ${tx.method} • ${tx.operator}", style = MaterialTheme.typography.labelSmall)
                    Text(formatDateTime(tx.timestamp), style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}

/**
 * Records class cash in or out from one shared set of fields. The button pressed decides the
 * direction, and the fields keep their text afterwards.
 */
@Composable
private fun CashForm(viewModel: TabunganKelasViewModel) {
    var category by rememberSaveable { mutableStateOf("KAS") }
    var amount by rememberSaveable { mutableStateOf("") }
    var description by rememberSaveable { mutableStateOf("") }
    SectionTitle("Kas Kelas")
    FormField("Kategori", category, { category = it })
    FormField("Nominal Kas", amount, { amount = it }, numeric = true)
    FormField("Keterangan Kas", description, { description = it })
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Non-numeric text, such as "abc" in the tests, is sent as 0.
        Button(onClick = { viewModel.recordCashIncome(category, amount.toLongOrNull() ?: 0L, description) }, modifier = Modifier.weight(1f)) {
            Text("Catat Pemasukan")
        }
        Button(onClick = { viewModel.recordCashExpense(category, amount.toLongOrNull() ?: 0L, description) }, modifier = Modifier.weight(1f)) {
            Text("Catat Pengeluaran")
        }
    }
}

/**
 * Records a deposit or withdrawal for the student picked from a dropdown; both buttons share the
 * amount, description and method fields.
 */
@Composable
private fun SavingsForm(viewModel: TabunganKelasViewModel, students: List<StudentEntity>) {
    var studentId by rememberSaveable { mutableStateOf<String?>(null) }
    // Uses plain remember, unlike the other fields, so the menu is closed again after recreation.
    var expanded by remember { mutableStateOf(false) }
    var amount by rememberSaveable { mutableStateOf("") }
    var description by rememberSaveable { mutableStateOf("") }
    var method by rememberSaveable { mutableStateOf("TUNAI") }
    SectionTitle("Tabungan Siswa")
    Box {
        OutlinedButton(onClick = { expanded = true }, modifier = Modifier.fillMaxWidth()) {
            // If the chosen student leaves the list, the label falls back to "Pilih Siswa" while
            // studentId, and so the enabled buttons, remain.
            Text(students.firstOrNull { it.id == studentId }?.fullName ?: "Pilih Siswa")
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            students.forEach { student ->
                DropdownMenuItem(text = { Text(student.fullName) }, onClick = { studentId = student.id; expanded = false })
            }
        }
    }
    FormField("Nominal Tabungan", amount, { amount = it }, numeric = true)
    FormField("Keterangan Tabungan", description, { description = it })
    FormField("Metode", method, { method = it })
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The button is disabled until a student is chosen, and the let skips the call if the id
        // is null anyway.
        Button(
            onClick = { studentId?.let { viewModel.recordSavingsDeposit(it, amount.toLongOrNull() ?: 0L, description, method) } },
            enabled = studentId != null,
            modifier = Modifier.weight(1f)
        ) {
            Text("Setor")
        }
        Button(
            onClick = { studentId?.let { viewModel.recordSavingsWithdrawal(it, amount.toLongOrNull() ?: 0L, description, method) } },
            enabled = studentId != null,
            modifier = Modifier.weight(1f)
        ) {
            Text("Tarik")
        }
    }
}
