package com.example.ui.viewmodel

import com.example.core.util.ExcelTemplateHelper

// Helper to convert list of imported rows to real student registrations
suspend fun TabunganKelasViewModel.importBatchStudents(studentRows: List<ExcelTemplateHelper.ImportedStudentRow>) {
    var successCount = 0
    // Each row is added on its own, so a failed row is skipped without stopping the rest.
    studentRows.forEach { row ->
        val res = repository.addNewStudent(
            fullName = row.fullName,
            nis = row.nis,
            nisn = row.nisn,
            gender = row.gender,
            phone = row.phone,
            parentName = row.parentName,
            parentPhone = row.parentPhone,
            initialSavings = row.initialSavings,
            managedBy = _currentUser.value.name
        )
        if (res.isSuccess) {
            successCount++
        }
    }
    // Reports only successes, once after all rows, even when zero.
    _snackBarMessage.emit("Berhasil mengimpor $successCount data siswa dari template.")
}
