package com.example.data.model

// Savings / Tabungan
data class SavingsAccountEntity(
    val id: String,
    val studentId: String,
    val accountNumber: String,
    val balance: Long = 0
)
