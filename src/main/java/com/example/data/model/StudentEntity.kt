/*
 * Holds one student's class link, identity numbers and parent contacts, with status defaulting to
 * ACTIVE.
 */
package com.example.data.model

data class StudentEntity(
    val id: String,
    val classId: String,
    val nis: String,
    val nisn: String,
    val fullName: String,
    val gender: String,
    val phone: String,
    val parentName: String,
    val parentPhone: String,
    val photoUrl: String = "",
    val status: String = "ACTIVE"
)
