/*
 * Shows the student list or, once a card is tapped, that student's detail in its place. The choice
 * is one saveable id, so it survives recreation, and the list comes back by itself when the id
 * matches no student. Balances are joined to students by id from the same ui state. The forms only
 * gather text and pass parsed values to the view model. Two role checks decide which forms appear
 * and whether tapping a bill opens the payment form.
 */
package com.example.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.core.designsystem.Formatters
import com.example.core.util.ExcelTemplateHelper
import com.example.data.model.StudentBillEntity
import com.example.data.model.StudentEntity
import com.example.ui.viewmodel.TabunganKelasUiState
import com.example.ui.viewmodel.TabunganKelasViewModel

/**
 * Siswa: the students with their savings balance; a student's detail with bills, payment and
 * reminder; for roles that manage students, adding one, the CSV import and the import template.
 */
@Composable
fun StudentsScreen(viewModel: TabunganKelasViewModel) {
    val state by viewModel.uiState.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    var selectedId by rememberSaveable { mutableStateOf<String?>(null) }
    // Keys each balance by student id; if two accounts name the same student, associate keeps the
    // later one.
    val balances = state.savingsAccounts.associate { it.studentId to it.balance }
    // Resolved on every recomposition, so if the selected student leaves the list the list shows
    // again, while selectedId stays set.
    val selected = state.students.firstOrNull { it.id == selectedId }
    if (selected != null) {
        // The early return swaps the list for the detail, and onBack clears the selection. Paying
        // is gated by canManageTransactions, not by the student-managing check used below.
        StudentDetail(viewModel, selected, balances[selected.id] ?: 0L, state, user.role.canManageTransactions()) { selectedId = null }
        return
    }
    ScreenColumn {
        // Only roles passing canManageStudents get the add form and the CSV import; every role
        // sees the list below.
        if (user.role.canManageStudents()) {
            StudentForm(viewModel)
            StudentImport(viewModel)
        }
        SectionTitle("Daftar Siswa (${state.students.size})")
        state.students.forEach { student ->
            Card(onClick = { selectedId = student.id }, modifier = Modifier.fillMaxWidth()) {
                Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                    Column(Modifier.weight(1f)) {
                        Text(student.fullName, fontWeight = FontWeight.Bold)
                        Text("NIS: ${student.nis}", style = MaterialTheme.typography.bodySmall)
                    }
                    Text(Formatters.formatRupiah(balances[student.id] ?: 0L))
                }
            }
        }
    }
}

/**
 * Shows one student's fields, arrears and bills. onBack returns to the list, and canPay decides
 * whether tapping a bill opens PaymentForm under it.
 */
@Composable
private fun StudentDetail(
    viewModel: TabunganKelasViewModel,
    student: StudentEntity,
    balance: Long,
    state: TabunganKelasUiState,
    canPay: Boolean,
    onBack: () -> Unit
) {
    val bills = state.bills.filter { it.studentId == student.id }
    // Arrears add the unpaid remainder of each bill whose status is not "PAID". A 50000 bill with
    // 20000 paid adds 30000, while a bill marked PAID adds nothing whatever its paidAmount.
    val arrears = bills.filter { it.status != "PAID" }.sumOf { it.amount - it.paidAmount }
    var payingBillId by rememberSaveable { mutableStateOf<String?>(null) }
    ScreenColumn {
        TextButton(onClick = onBack) { Text("Kembali") }
        Text(student.fullName, style = MaterialTheme.typography.headlineSmall)
        SummaryRow("NIS", student.nis)
        SummaryRow("Orang Tua", student.parentName)
        SummaryRow("No. WA Orang Tua", student.parentPhone)
        SummaryRow("Saldo Tabungan", Formatters.formatRupiah(balance))
        SummaryRow("Tunggakan", Formatters.formatRupiah(arrears))
        // The reminder button appears only while arrears are positive, and it sends the total
        // rather than a single bill.
        if (arrears > 0) {
            OutlinedButton(onClick = { viewModel.sendPaymentReminder(student.fullName, student.parentPhone, arrears) }, modifier = Modifier.fillMaxWidth()) {
                Text("Kirim Pengingat WA")
            }
        }
        SectionTitle("Tagihan")
        bills.forEach { bill ->
            Card(Modifier.fillMaxWidth()) {
                // The fee type is looked up by id and is null when none matches. Without canPay
                // the click does nothing, so the form never opens.
                StudentBillCardContent(bill, state.feeTypes.firstOrNull { it.id == bill.feeTypeId }) {
                    if (canPay) payingBillId = it.id
                }
            }
            // The form shows only under the chosen bill and only while that bill is unpaid. A full
            // payment therefore hides it, even though payingBillId still names the bill.
            if (bill.id == payingBillId && bill.status != "PAID") {
                PaymentForm(viewModel, bill) { payingBillId = null }
            }
        }
    }
}

/**
 * Edits one payment for a bill and confirms it through recordBillPayment. The fields are not
 * cleared after confirming, and the form stays open until Batal is pressed.
 */
@Composable
private fun PaymentForm(viewModel: TabunganKelasViewModel, bill: StudentBillEntity, onClose: () -> Unit) {
    // Keyed on the bill id, so choosing another bill prefills its remainder: amount 50000 with
    // 20000 paid gives "30000". After a partial payment the id is unchanged, so the typed text
    // stays.
    var amount by rememberSaveable(bill.id) { mutableStateOf((bill.amount - bill.paidAmount).toString()) }
    var method by rememberSaveable { mutableStateOf("TUNAI") }
    var notes by rememberSaveable { mutableStateOf("") }
    FormField("Nominal Bayar", amount, { amount = it }, numeric = true)
    FormField("Metode Bayar", method, { method = it })
    FormField("Catatan", notes, { notes = it })
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Text that is not a whole number is sent as 0.
        Button(onClick = { viewModel.recordBillPayment(bill.studentId, bill.id, amount.toLongOrNull() ?: 0L, method, notes) }) {
            Text("Konfirmasi Bayar")
        }
        TextButton(onClick = onClose) { Text("Batal") }
    }
}

/**
 * Collects a new student's fields as free text and submits them in one call; the fields keep their
 * text after saving.
 */
@Composable
private fun StudentForm(viewModel: TabunganKelasViewModel) {
    var fullName by rememberSaveable { mutableStateOf("") }
    var nis by rememberSaveable { mutableStateOf("") }
    var nisn by rememberSaveable { mutableStateOf("") }
    var gender by rememberSaveable { mutableStateOf("L") }
    var phone by rememberSaveable { mutableStateOf("") }
    var parentName by rememberSaveable { mutableStateOf("") }
    var parentPhone by rememberSaveable { mutableStateOf("") }
    var initialSavings by rememberSaveable { mutableStateOf("") }
    SectionTitle("Tambah Siswa")
    FormField("Nama Lengkap", fullName, { fullName = it })
    FormField("NIS", nis, { nis = it })
    FormField("NISN", nisn, { nisn = it })
    FormField("Jenis Kelamin (L/P)", gender, { gender = it })
    FormField("No. HP Siswa", phone, { phone = it })
    FormField("Nama Orang Tua", parentName, { parentName = it })
    FormField("No. WA Orang Tua", parentPhone, { parentPhone = it })
    FormField("Saldo Awal Tabungan", initialSavings, { initialSavings = it }, numeric = true)
    Button(
        onClick = { viewModel.addNewStudent(fullName, nis, nisn, gender, phone, parentName, parentPhone, initialSavings.toLongOrNull() ?: 0L) },
        modifier = Modifier.fillMaxWidth()
    ) {
        Text("Simpan Siswa")
    }
}

@Composable
private fun StudentImport(viewModel: TabunganKelasViewModel) {
    val context = LocalContext.current
    // GetContent returns a content uri, or null when the picker is cancelled, in which case
    // nothing is imported.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // Reads the whole file as text and closes the reader through use. If no stream can be
            // opened, orEmpty turns that into empty text, which is still passed on.
            val content = context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }.orEmpty()
            viewModel.importBatchStudents(ExcelTemplateHelper.parseCsvContent(content))
        }
    }
    SectionTitle("Import Data Siswa")
    Button(onClick = { picker.launch("text/*") }, modifier = Modifier.fillMaxWidth()) {
        Text("Import CSV")
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // true shares the .xls template and false the .csv one; the sharing test checks this
        // mapping by MIME type.
        OutlinedButton(onClick = { ExcelTemplateHelper.shareExcelTemplate(context, true) }, modifier = Modifier.weight(1f)) {
            Text("Template .xls")
        }
        OutlinedButton(onClick = { ExcelTemplateHelper.shareExcelTemplate(context, false) }, modifier = Modifier.weight(1f)) {
            Text("Template .csv")
        }
    }
}
