/*
 * Holds the login session for the class-savings screens and passes user actions on to
 * TabunganKelasRepository. The logged-in flag and the chosen user live in StateFlows that start
 * from SharedPreferences, and login or quickLogin writes both back so a restart restores them.
 * Each record, add and import action launches in viewModelScope, reads the current user's name as
 * the actor, calls the matching repository method and turns its Result into one snackbar message.
 * uiState merges nine repository streams through TabunganKelasCombinedFlow, starts as a loading
 * state and stays active for five seconds after the last collector leaves.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.core.designsystem.Formatters
import com.example.core.util.ExcelTemplateHelper
import com.example.data.local.AppDatabase
import com.example.data.model.CurrentUser
import com.example.data.model.UserRole
import com.example.data.repository.TabunganKelasRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class TabunganKelasViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Passing viewModelScope means any coroutine the database builder starts in that scope is
     * cancelled when this ViewModel is cleared.
     */
    private val database = AppDatabase.getDatabase(application, viewModelScope)
    private val repository = TabunganKelasRepository(database)

    /**
     * Links a user to the password that login compares against, to the badge that quickLogin puts
     * in its greeting, and to a description.
     */
    data class LoginAccount(
        val user: CurrentUser,
        val defaultPassword: String,
        val roleBadge: String,
        val description: String
    )

    /**
     * The order of this list matters: the restored user falls back to index 1 when the stored id
     * matches nothing, and quickLogin falls back to index 0 when no account has the requested
     * role.
     */
    val loginAccounts = listOf(
        LoginAccount(
            user = CurrentUser(
                id = "usr-admin-01",
                name = "Hendra Kusuma, S.T.",
                email = "admin@sekolah.example",
                role = UserRole.ADMIN
            ),
            defaultPassword = "admin123",
            roleBadge = "ADMINISTRATOR",
            description = "Akses penuh manajemen kelas, iuran, akun, & audit log"
        ),
        LoginAccount(
            user = CurrentUser(
                id = "usr-guru-01",
                name = "Pak Rudi Hartono",
                email = "wali.kelas@sekolah.example",
                role = UserRole.HOMEROOM_TEACHER
            ),
            defaultPassword = "guru123",
            roleBadge = "WALI KELAS",
            description = "Monitoring tabungan, verifikasi kas, & laporan kelas"
        ),
        LoginAccount(
            user = CurrentUser(
                id = "usr-bendahara-01",
                name = "Nadia Putri",
                email = "bendahara@sekolah.example",
                role = UserRole.TREASURER
            ),
            defaultPassword = "bendahara123",
            roleBadge = "BENDAHARA",
            description = "Pencatatan kas kelas, setor/tarik tabungan, & tagihan"
        ),
        LoginAccount(
            user = CurrentUser(
                id = "usr-siswa-01",
                name = "Rizky Ananda",
                email = "siswa.rizky@sekolah.example",
                role = UserRole.STUDENT_PARENT
            ),
            defaultPassword = "siswa123",
            roleBadge = "SISWA / ORTU",
            description = "Cek saldo tabungan pribadi & status tagihan SPP"
        )
    )

    // Users available for quick-switch
    val availableUsers: List<CurrentUser> = loginAccounts.map { it.user }

    /**
     * Holds two keys, is_logged_in and user_id. Only login and quickLogin write user_id, and
     * logout clears only the flag.
     */
    private val prefs = application.getSharedPreferences("tabungan_kelas_prefs", Context.MODE_PRIVATE)

    // Authentication status
    private val _isLoggedIn = MutableStateFlow(prefs.getBoolean("is_logged_in", false))
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn

    // Active multi-user session state
    private val _currentUser = MutableStateFlow<CurrentUser>(availableUsers.firstOrNull { it.id == prefs.getString("user_id", "usr-guru-01") } ?: availableUsers[1])
    /**
     * Starts from the stored user_id, or usr-guru-01 when none is stored. If the id matches no
     * account, the second account is used. Logout keeps the stored id, so the next launch restores
     * that user while isLoggedIn starts false.
     */
    val currentUser: StateFlow<CurrentUser> = _currentUser

    // Transient Snackbar messages shared flow
    private val _snackBarMessage = MutableSharedFlow<String>()
    /**
     * This has no replay and no buffer. A message emitted while nothing collects is dropped, and
     * while a collector is active, emit suspends until it receives the message.
     */
    val snackBarMessage: SharedFlow<String> = _snackBarMessage.asSharedFlow()

    // Combined UI state from all repository streams
    val uiState: StateFlow<TabunganKelasUiState> = TabunganKelasCombinedFlow(
        arrayOf(
            repository.allStudents,
            repository.allSavingsAccounts,
            repository.allSavingsTransactions,
            repository.allCashTransactions,
            repository.allFeeTypes,
            repository.allBills,
            repository.allPayments,
            repository.allNotifications,
            repository.allAuditLogs
        )
    ).stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000L),
        initialValue = TabunganKelasUiState(isLoading = true)
    )

    // --- Authentication & Role Switch Methods ---

    fun login(email: String, password: String): Boolean {
        // Only the email is trimmed. A password typed with a trailing space never matches.
        val cleanEmail = email.trim()

        // The email is compared case-insensitively and the password exactly. For example, an email
        // in capitals with surrounding spaces still finds its account, but a password that differs
        // only in case does not.
        val account = loginAccounts.firstOrNull {
            it.user.email.equals(cleanEmail, ignoreCase = true) &&
            it.defaultPassword == password
        }

        if (account != null) {
            _currentUser.value = account.user
            _isLoggedIn.value = true
            // Saves the session so the restored values in the fields above match this account
            // after a restart. apply writes to disk in the background.
            prefs.edit()
                .putBoolean("is_logged_in", true)
                .putString("user_id", account.user.id)
                .apply()
            
            // emit suspends, so the greeting is sent from a coroutine, and login can return its
            // result at once.
            viewModelScope.launch {
                _snackBarMessage.emit("Selamat datang, ${account.user.name} (${account.user.role.title})")
            }
            return true
        }
        // When nothing matches, the user, the flag and the preferences stay as they were.
        return false
    }

    fun quickLogin(role: UserRole) {
        // This picks the first account with the role, so the password is never checked. If no
        // account has that role, the first account in the list is used.
        val account = loginAccounts.firstOrNull { it.user.role == role } ?: loginAccounts[0]
        _currentUser.value = account.user
        _isLoggedIn.value = true
        prefs.edit()
            .putBoolean("is_logged_in", true)
            .putString("user_id", account.user.id)
            .apply()
        
        viewModelScope.launch {
            _snackBarMessage.emit("Masuk sebagai: ${account.user.name} (${account.roleBadge})")
        }
    }

    fun logout() {
        // Only the flag changes. currentUser keeps the last user, so screens that read it still
        // see that user after logout.
        _isLoggedIn.value = false
        prefs.edit().putBoolean("is_logged_in", false).apply()
        viewModelScope.launch {
            _snackBarMessage.emit("Anda telah keluar dari aplikasi")
        }
    }

    // --- Role Switch Simulation Methods ---

    fun switchUser(user: CurrentUser) {
        // This changes the user in memory only and does not check the user against loginAccounts.
        // The stored user_id keeps the account from the last login, so a restart undoes the
        // switch.
        _currentUser.value = user
        viewModelScope.launch {
            _snackBarMessage.emit("Beralih peran ke: ${user.name} (${user.role.title})")
        }
    }

    // --- Transaction & Business Logic Actions ---

    fun recordSavingsDeposit(studentId: String, amount: Long, description: String, paymentMethod: String = "TUNAI") {
        viewModelScope.launch {
            // The actor is read when the coroutine runs, so a switchUser call made just before
            // still takes effect. The repository receives the name, not the id.
            val actor = _currentUser.value.name
            repository.recordSavingsDeposit(studentId, amount, description, paymentMethod, actor).fold(
                onSuccess = { txn ->
                    _snackBarMessage.emit("Setoran berhasil dicatat: ${txn.referenceNumber}")
                },
                onFailure = { err ->
                    _snackBarMessage.emit("Gagal: ${err.localizedMessage}")
                }
            )
        }
    }

    fun recordSavingsWithdrawal(studentId: String, amount: Long, description: String, paymentMethod: String = "TUNAI") {
        viewModelScope.launch {
            // The repository's own error decides the failure text; this method adds only the
            // "Gagal:" prefix.
            val actor = _currentUser.value.name
            repository.recordSavingsWithdrawal(studentId, amount, description, paymentMethod, actor).fold(
                onSuccess = { txn ->
                    _snackBarMessage.emit("Penarikan berhasil dicatat: ${txn.referenceNumber}")
                },
                onFailure = { err ->
                    _snackBarMessage.emit("Gagal: ${err.localizedMessage}")
                }
            )
        }
    }

    fun recordCashIncome(category: String, amount: Long, description: String) {
        viewModelScope.launch {
            val actor = _currentUser.value.name
            // The class id is fixed here and in recordCashExpense, so every cash entry made
            // through this ViewModel goes to that one class.
            val classId = "class-xi-pspt-2026"
            repository.recordCashIncome(classId, category, amount, description, actor).fold(
                onSuccess = { txn ->
                    _snackBarMessage.emit("Pemasukan kas berhasil dicatat: ${txn.referenceNumber}")
                },
                onFailure = { err ->
                    _snackBarMessage.emit("Gagal: ${err.localizedMessage}")
                }
            )
        }
    }

    fun recordCashExpense(category: String, amount: Long, description: String) {
        viewModelScope.launch {
            val actor = _currentUser.value.name
            val classId = "class-xi-pspt-2026"
            repository.recordCashExpense(classId, category, amount, description, actor).fold(
                onSuccess = { txn ->
                    _snackBarMessage.emit("Pengeluaran kas berhasil dicatat: ${txn.referenceNumber}")
                },
                onFailure = { err ->
                    _snackBarMessage.emit("Gagal: ${err.localizedMessage}")
                }
            )
        }
    }

    fun recordBillPayment(studentId: String, billId: String, amount: Long, paymentMethod: String = "TUNAI", notes: String = "") {
        viewModelScope.launch {
            val actor = _currentUser.value.name
            // The repository receives both the student id and the bill id. The snackbar shows the
            // reference number of the returned payment record.
            repository.recordBillPayment(studentId, billId, amount, paymentMethod, notes, actor).fold(
                onSuccess = { pay ->
                    _snackBarMessage.emit("Pembayaran berhasil dicatat: ${pay.referenceNumber}")
                },
                onFailure = { err ->
                    _snackBarMessage.emit("Gagal: ${err.localizedMessage}")
                }
            )
        }
    }

    fun addNewStudent(
        fullName: String,
        nis: String,
        nisn: String,
        gender: String,
        phone: String,
        parentName: String,
        parentPhone: String,
        initialSavings: Long
    ) {
        viewModelScope.launch {
            val actor = _currentUser.value.name
            // initialSavings is passed straight to the repository along with the other fields. On
            // success, the snackbar shows the name from the returned student record.
            repository.addNewStudent(fullName, nis, nisn, gender, phone, parentName, parentPhone, initialSavings, actor).fold(
                onSuccess = { student ->
                    _snackBarMessage.emit("Siswa baru berhasil ditambahkan: ${student.fullName}")
                },
                onFailure = { err ->
                    _snackBarMessage.emit("Gagal: ${err.localizedMessage}")
                }
            )
        }
    }

    fun importBatchStudents(studentRows: List<ExcelTemplateHelper.ImportedStudentRow>) {
        viewModelScope.launch {
            val actor = _currentUser.value.name
            // On success, the repository's message is shown unchanged, so the wording of the
            // import summary comes from the repository.
            repository.importBatchStudents(studentRows, actor).fold(
                onSuccess = { msg ->
                    _snackBarMessage.emit(msg)
                },
                onFailure = { err ->
                    _snackBarMessage.emit("Gagal mengimpor batch excel: ${err.localizedMessage}")
                }
            )
        }
    }

    fun addNewFeeType(name: String, description: String, amount: Long, frequency: String, dueDate: String, autoGenerateBills: Boolean) {
        viewModelScope.launch {
            val actor = _currentUser.value.name
            repository.addNewFeeType(name, description, amount, frequency, dueDate, autoGenerateBills, actor).fold(
                onSuccess = { fee ->
                    _snackBarMessage.emit("Iuran baru berhasil dibuat: ${fee.name}")
                },
                onFailure = { err ->
                    _snackBarMessage.emit("Gagal: ${err.localizedMessage}")
                }
            )
        }
    }

    fun markNotificationRead(id: String) {
        viewModelScope.launch {
            // The result of this call is not used, and no snackbar message follows.
            repository.markNotificationRead(id)
        }
    }

    // --- WhatsApp Reminder Simulation ---
    fun sendPaymentReminder(studentName: String, parentPhone: String, amount: Long) {
        viewModelScope.launch {
            // Only a snackbar is emitted. The reference is a random number from 1000 to 9999 that
            // is not stored, so two reminders can show the same number.
            val refNum = (1000..9999).random()
            _snackBarMessage.emit("Pengingat tunggakan ${Formatters.formatRupiah(amount)} terkirim ke orang tua $studentName (Ref #WA-$refNum)")
        }
    }

    fun validateClassReport() {
        viewModelScope.launch {
            // Only a fixed message is emitted. No repository call is made and no audit entry is
            // written.
            _snackBarMessage.emit("Laporan keuangan kas kelas telah disahkan & ditandatangani oleh Wali Kelas (Pak Rudi Hartono)")
        }
    }
}
