/*
 * Builds the reports destination from the view model's UI state and current user. It shows the
 * cash totals, a button that asks the view model to validate the report, and a card per fee type.
 * An add-fee form appears only when the user's role can manage transactions, followed by a card
 * per audit entry in the state's order. The form keeps its own saved field state and passes it to
 * the view model in one call.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.core.designsystem.Formatters
import com.example.ui.viewmodel.TabunganKelasViewModel

/**
 * Laporan: the cash summary, the fee types (and, for roles that manage transactions, a form to add
 * one), the audit log and the validation of the class report.
 */
@Composable
fun ReportsScreen(viewModel: TabunganKelasViewModel) {
    val state by viewModel.uiState.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    ScreenColumn {
        SectionTitle("Laporan Kas Kelas")
        SummaryRow("Pemasukan", Formatters.formatRupiah(state.totalIncome))
        SummaryRow("Pengeluaran", Formatters.formatRupiah(state.totalExpense))
        SummaryRow("Saldo Kas", Formatters.formatRupiah(state.cashBalance))
        // The validate button is shown for every role, and the view model receives the tap with no
        // arguments.
        Button(onClick = { viewModel.validateClassReport() }, modifier = Modifier.fillMaxWidth()) {
            Text("Sahkan Laporan")
        }

        SectionTitle("Jenis Iuran")
        state.feeTypes.forEach { fee ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    Text(fee.name, fontWeight = FontWeight.Bold)
                    // Frequency and due date are printed as stored, next to the formatted amount.
                    Text("${Formatters.formatRupiah(fee.amount)} • ${fee.frequency} • JT: ${fee.dueDate}", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        // The role check runs again on each recomposition, so switching to a user whose role
        // cannot manage transactions removes the form.
        if (user.role.canManageTransactions()) {
            FeeTypeForm(viewModel)
        }

        SectionTitle("Log Audit")
        state.auditLogs.forEach { log ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    Text("${log.userName} • ${log.action}", fontWeight = FontWeight.Bold)
                    Text(log.details, style = MaterialTheme.typography.bodySmall)
                    Text(formatDateTime(log.timestamp), style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}

@Composable
private fun FeeTypeForm(viewModel: TabunganKelasViewModel) {
    var name by rememberSaveable { mutableStateOf("") }
    var description by rememberSaveable { mutableStateOf("") }
    var amount by rememberSaveable { mutableStateOf("") }
    // Frequency is free text that starts as MONTHLY; nothing here limits it to a set of values.
    var frequency by rememberSaveable { mutableStateOf("MONTHLY") }
    var dueDate by rememberSaveable { mutableStateOf("") }
    var billEveryStudent by rememberSaveable { mutableStateOf(true) }
    SectionTitle("Tambah Jenis Iuran")
    FormField("Nama Iuran", name, { name = it })
    FormField("Keterangan Iuran", description, { description = it })
    FormField("Nominal Iuran", amount, { amount = it }, numeric = true)
    FormField("Frekuensi", frequency, { frequency = it })
    FormField("Jatuh Tempo (yyyy-MM-dd)", dueDate, { dueDate = it })
    Row(verticalAlignment = Alignment.CenterVertically) {
        Switch(checked = billEveryStudent, onCheckedChange = { billEveryStudent = it })
        Text("Tagihkan ke semua siswa", modifier = Modifier.padding(start = 8.dp))
    }
    Button(
        onClick = { viewModel.addNewFeeType(name, description, amount.toLongOrNull() ?: 0L, frequency, dueDate, billEveryStudent) },
        modifier = Modifier.fillMaxWidth()
    ) {
        Text("Simpan Iuran")
    }
}
