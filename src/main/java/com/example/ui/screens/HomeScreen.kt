/*
 * Renders the home dashboard from the view model's UI state and current user. The greeting always
 * shows, followed by either a loading indicator or the summary figures and the notification list.
 * Money totals go through the rupiah formatter, while the two bill counts are shown as plain
 * numbers. Each notification card shows its read flag and can change it through the view model.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.core.designsystem.Formatters
import com.example.ui.viewmodel.TabunganKelasViewModel

/**
 * Beranda: the dashboard figures and the notifications; tapping an unread one marks it read.
 */
@Composable
fun HomeScreen(viewModel: TabunganKelasViewModel) {
    val state by viewModel.uiState.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    ScreenColumn {
        Text("Halo, ${user.name}", style = MaterialTheme.typography.titleLarge)
        // Returning from the column lambda while loading skips the summary and the notifications,
        // so only the greeting and the indicator show until the state stops loading.
        if (state.isLoading) {
            CircularProgressIndicator()
            Text("Memuat data...")
            return@ScreenColumn
        }
        SectionTitle("Ringkasan Kas Kelas")
        SummaryRow("Saldo Kas", Formatters.formatRupiah(state.cashBalance))
        SummaryRow("Pemasukan", Formatters.formatRupiah(state.totalIncome))
        SummaryRow("Pengeluaran", Formatters.formatRupiah(state.totalExpense))
        SummaryRow("Total Tabungan Siswa", Formatters.formatRupiah(state.totalSavings))
        SummaryRow("Tagihan Lunas", state.paidBillsCount.toString())
        SummaryRow("Tagihan Belum Lunas", state.unpaidBillsCount.toString())
        SummaryRow("Total Tunggakan", Formatters.formatRupiah(state.totalArrearsAmount))

        SectionTitle("Notifikasi")
        // Cards follow the order of the notifications list; an empty list leaves the section with
        // just its title.
        state.notifications.forEach { notification ->
            Card(
                onClick = { if (!notification.isRead) viewModel.markNotificationRead(notification.id) },
                colors = CardDefaults.cardColors(
                    containerColor = if (notification.isRead) MaterialTheme.colorScheme.surfaceVariant
                    else MaterialTheme.colorScheme.primaryContainer
                ),
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(Modifier.padding(12.dp)) {
                    // Unread cards get the primary container colour, a BARU tag and a bold title;
                    // once the state marks a notification read, its card loses all three.
                    if (!notification.isRead) {
                        Text("BARU", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
                    }
                    Text(
                        notification.title,
                        fontWeight = if (notification.isRead) FontWeight.Normal else FontWeight.Bold
                    )
                    Text(notification.message, style = MaterialTheme.typography.bodySmall)
                    // The timestamp is taken as epoch milliseconds and shown in Indonesian format.
                    Text(formatDateTime(notification.timestamp), style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
