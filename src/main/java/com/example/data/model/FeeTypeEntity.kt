/*
 * Immutable fee definition tied to a class; amount is a whole Long, and new entries default to
 * active.
 */
package com.example.data.model

data class FeeTypeEntity(
    val id: String,
    val classId: String,
    val name: String,
    val description: String,
    val amount: Long,
    val frequency: String,
    val dueDate: String,
    val isActive: Boolean = true
)
