/*
 * Defines four user roles, each with a code equal to its constant name, a display title and a
 * description, plus two permission checks that compare the role itself.
 */
package com.example.data.model

enum class UserRole(
    val code: String,
    val title: String,
    val description: String
) {
    ADMIN(
        code = "ADMIN",
        title = "Administrator",
        description = "Akses penuh manajemen kelas, pengguna, & laporan"
    ),
    HOMEROOM_TEACHER(
        code = "HOMEROOM_TEACHER",
        title = "Wali Kelas",
        description = "Monitoring kas, tabungan, iuran, & validasi"
    ),
    TREASURER(
        code = "TREASURER",
        title = "Bendahara Kelas",
        description = "Pencatatan kas, setoran/tarikan tabungan, & iuran"
    ),
    STUDENT_PARENT(
        code = "STUDENT_PARENT",
        title = "Siswa / Ortu",
        description = "Melihat riwayat tabungan, tagihan, & pembayaran"
    );

    /**
     * Only ADMIN and TREASURER pass, so HOMEROOM_TEACHER is refused here even though it passes
     * canManageStudents.
     */
    fun canManageTransactions(): Boolean = this == ADMIN || this == TREASURER

    /**
     * Every role except STUDENT_PARENT passes.
     */
    fun canManageStudents(): Boolean = this == ADMIN || this == HOMEROOM_TEACHER || this == TREASURER
}
