/*
 * User identity and role; school and class names fall back to fixed defaults when omitted.
 */
package com.example.data.model

data class CurrentUser(
    val id: String,
    val name: String,
    val email: String,
    val role: UserRole,
    val schoolName: String = "SEKOLAH CONTOH JAYA",
    val className: String = "XI PSPT"
)
