/*
 * Turns a bill status code into a label on a small pill with white text. PAID, PARTIAL and UNPAID
 * get Indonesian labels, each with its own colour. Any other code, an empty one included, is
 * printed unchanged on grey.
 */
package com.example.core.designsystem

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.ui.theme.EmeraldSuccess

/**
 * A bill's status as a small coloured label; an unknown status is shown as it is, in grey.
 */
@Composable
fun PaymentStatusBadge(status: String) {
    val (label, color) = when (status) {
        "PAID" -> "LUNAS" to EmeraldSuccess
        "PARTIAL" -> "SEBAGIAN" to Color(0xFFB45309)
        "UNPAID" -> "BELUM BAYAR" to Color(0xFFB91C1C)
        else -> status to Color(0xFF475569)
    }
    Surface(color = color, contentColor = Color.White, shape = MaterialTheme.shapes.small) {
        Text(label, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp))
    }
}
