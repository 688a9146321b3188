package com.example.core.designsystem

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object Formatters {
    /**
     * Rupiah with dot grouping and no decimals, e.g. 1500000 gives "Rp 1.500.000".
     */
    fun formatRupiah(amount: Long): String {
        val symbols = DecimalFormatSymbols(Locale.ROOT).apply { groupingSeparator = '.' }
        return "Rp " + DecimalFormat("#,##0", symbols).format(amount)
    }
}
