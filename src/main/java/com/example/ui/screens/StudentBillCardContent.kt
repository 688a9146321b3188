/*
 * Draws the body of one bill card: the fee name, billing period and due date, a status badge, the
 * billed and paid amounts, and a pay button while the bill is not paid. As an extension on
 * ColumnScope, it must be called inside a caller's Column, and it adds its own padded Column
 * there. It holds no state and reads only the bill and the optional fee passed in. A tap on the
 * pay button goes back to the caller through onPayBill.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.core.designsystem.Formatters
import com.example.core.designsystem.PaymentStatusBadge
import com.example.data.model.FeeTypeEntity
import com.example.data.model.StudentBillEntity
import com.example.ui.theme.EmeraldSuccess

@Composable
internal fun ColumnScope.StudentBillCardContent(
    bill: StudentBillEntity,
    fee: FeeTypeEntity?,
    onPayBill: (StudentBillEntity) -> Unit
) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f gives this text column all the width the badge does not need, so a
                // long fee name wraps instead of pushing the badge off the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = fee?.name ?: "Tagihan Kelas",
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontWeight = FontWeight.Bold
                        )
                    )
                    Text(
                        text = "Periode: ${bill.billingPeriod} • JT: ${bill.dueDate}",
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontSize = 10.sp
                        ),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }

                // The badge takes the raw status string, the same value the pay-button check below
                // reads.
                PaymentStatusBadge(bill.status)
            }

            Spacer(modifier = Modifier.height(8.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        text = "Nominal: ${Formatters.formatRupiah(bill.amount)}",
                        style = MaterialTheme.typography.bodySmall
                    )
                    Text(
                        text = "Terbayar: ${Formatters.formatRupiah(bill.paidAmount)}",
                        style = MaterialTheme.typography.bodySmall.copy(
                            fontWeight = FontWeight.SemiBold
                        ),
                        color = EmeraldSuccess
                    )
                }

                // The button shows for every status except exactly "PAID", including partial or
                // unknown values. The match is case-sensitive, so "paid" still shows it.
                if (bill.status != "PAID") {
                    Button(
                        onClick = { onPayBill(bill) }
            , colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary
        )) {
                        Text("Bayar")
                    }
                }
            }
        }
}
