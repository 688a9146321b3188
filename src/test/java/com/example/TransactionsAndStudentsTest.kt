/*
 * Exercises the Transaksi and Siswa screens end to end. It covers the savings and cash forms with
 * their refusals, partial and full bill payments, adding and importing students, sharing the
 * import template, and role-dependent forms. Results are read back from snackbar texts, from row
 * counts and from the Beranda and Siswa figures. The file picker and share sheet go through
 * Robolectric's shadow activity, which records started intents and can deliver a result.
 */
package com.example

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import com.example.core.util.ExcelTemplateHelper
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Transaksi and Siswa, reached from the app's start. */
@RunWith(RobolectricTestRunner::class)
class TransactionsAndStudentsTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = resetAppState()

    /**
     * Bottom destinations are clicked directly; tap is kept for controls that may need scrolling.
     */
    private fun open(destination: String) = composeRule.onNodeWithText(destination).performClick()

    /**
     * Waits for an exact number of matches, not just one, so a second row with the same text is
     * not mistaken for the first.
     */
    private fun waitForCount(text: String, count: Int) =
        composeRule.waitUntil(15_000) { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().size == count }

    @Test
    fun savingsDepositAndWithdrawalChangeTheBalance() {
        composeRule.quickLogin("BENDAHARA")
        open("Transaksi")
        composeRule.tap("Pilih Siswa")
        composeRule.tap("Andi Pratama")
        // 500 is below the 1.000 minimum. After the 100000 deposit, the refused 2000000 withdrawal
        // reports a balance of 950000, and the 50000 withdrawal leaves 900000, which the Siswa
        // list must show.
        composeRule.fill("Nominal Tabungan", "500")
        composeRule.tap("Setor")
        composeRule.waitForText("Gagal: Nominal setoran minimal Rp 1.000")
        composeRule.fill("Nominal Tabungan", "100000")
        composeRule.tap("Setor")
        composeRule.waitForText("Setoran berhasil dicatat: TAB-", substring = true)
        composeRule.fill("Nominal Tabungan", "2000000")
        composeRule.tap("Tarik")
        composeRule.waitForText("Gagal: Saldo tidak mencukupi untuk penarikan ini! Saldo saat ini: Rp 950000")
        composeRule.fill("Nominal Tabungan", "50000")
        composeRule.tap("Tarik")
        composeRule.waitForText("Penarikan berhasil dicatat: TARIK-", substring = true)
        composeRule.waitForText("Tarik Tabungan — Andi Pratama")
        waitForCount("Setor Tabungan — Andi Pratama", 2)

        open("Siswa")
        composeRule.waitForText("Rp 900.000")
    }

    @Test
    fun cashIncomeAppearsAndAnExpensePastTheBalanceIsRefused() {
        composeRule.quickLogin("BENDAHARA")
        open("Transaksi")
        // "abc" reaches the view model as 0, so it fails the same minimum check as an amount that
        // is too small.
        composeRule.fill("Nominal Kas", "abc")
        composeRule.tap("Catat Pemasukan")
        composeRule.waitForText("Gagal: Nominal pemasukan kas minimal Rp 1.000")
        composeRule.fill("Nominal Kas", "100000")
        composeRule.tap("Catat Pemasukan")
        composeRule.waitForText("Pemasukan kas berhasil dicatat: KAS-IN-", substring = true)
        composeRule.waitForText("Pemasukan Kas Kelas")
        // After the 100000 income the balance is 4950000, so a 5000000 expense is refused and
        // Beranda still shows 4.950.000.
        composeRule.fill("Nominal Kas", "5000000")
        composeRule.tap("Catat Pengeluaran")
        composeRule.waitForText("Gagal: Saldo kas kelas tidak mencukupi! Saldo saat ini: Rp 4950000")

        open("Beranda")
        composeRule.waitForText("Rp 4.950.000")
    }

    @Test
    fun billPaidInPartThenInFullTurnsPartialThenPaid() {
        composeRule.quickLogin("BENDAHARA")
        open("Siswa")
        composeRule.tap("Budi Santoso")
        // The reminder reports the student's total arrears, 250000, across all of that student's
        // bills.
        composeRule.tap("Kirim Pengingat WA")
        composeRule.waitForText("Pengingat tunggakan Rp 250.000 terkirim ke orang tua Budi Santoso", substring = true)

        composeRule.onAllNodesWithText("Bayar").assertCountEquals(2)
        // The first Bayar opens the form for a bill with 50000 left. 60000 is refused, then 20000
        // and 30000 pay it in two steps, leaving one Bayar.
        composeRule.onAllNodesWithText("Bayar")[0].performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        composeRule.fill("Nominal Bayar", "60000")
        composeRule.tap("Konfirmasi Bayar")
        composeRule.waitForText("Gagal: Nominal pembayaran (Rp 60000) melebihi sisa tagihan (Rp 50000)")
        composeRule.fill("Nominal Bayar", "20000")
        composeRule.tap("Konfirmasi Bayar")
        waitForCount("SEBAGIAN", 2)
        composeRule.fill("Nominal Bayar", "30000")
        composeRule.tap("Konfirmasi Bayar")
        waitForCount("LUNAS", 1)
        composeRule.onAllNodesWithText("Bayar").assertCountEquals(1)

        open("Transaksi")
        // Both payments appear as separate history rows on Transaksi.
        waitForCount("Pembayaran SPP / Iuran — Budi Santoso", 2)
    }

    @Test
    fun newStudentIsListedWithBalanceAndBills() {
        composeRule.quickLogin("BENDAHARA")
        open("Siswa")
        composeRule.fill("Nama Lengkap", "Zaki Ramadhan")
        composeRule.fill("NIS", "20261133")
        // Only the name, NIS and opening savings are filled. The other fields go in empty, except
        // gender, which starts as "L".
        composeRule.fill("Saldo Awal Tabungan", "25000")
        composeRule.tap("Simpan Siswa")
        composeRule.waitForText("Siswa baru berhasil ditambahkan: Zaki Ramadhan")
        // The 32 seeded students plus the new one make 33.
        composeRule.waitForText("Daftar Siswa (33)")

        // Tapping the NIS line opens the detail because the whole card is clickable.
        composeRule.tap("NIS: 20261133")
        composeRule.waitForText("Rp 25.000")
        waitForCount("BELUM BAYAR", 4)
    }

    @Test
    fun importingTheTemplateCsvAddsItsStudents() {
        composeRule.quickLogin("BENDAHARA")
        open("Siswa")
        composeRule.tap("Import CSV")
        val activity = composeRule.activity
        // The picker launch is captured instead of shown, and its intent must be
        // ACTION_GET_CONTENT.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)

        val picked = File(activity.cacheDir, "siswa.csv").apply { writeText(ExcelTemplateHelper.generateCsvTemplateContent()) }
        // Delivers the generated template as a file uri, as a picker would; its 5 rows take the
        // list from 32 students to 37.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        composeRule.waitForText("Berhasil mengimpor 5 data siswa dari template.")
        composeRule.waitForText("Daftar Siswa (37)")
        composeRule.onNodeWithText("Eka Nurul Aini").assertExists()
    }

    @Test
    fun sharingTheTemplateStartsAShareOfTheFile() {
        composeRule.quickLogin("BENDAHARA")
        open("Siswa")
        val activity = composeRule.activity
        // Each button must start a chooser around a share intent. The intent's MIME type and
        // FileProvider authority, and the shared file's contents, must all match that format's
        // generated template.
        for ((button, type) in listOf("Template .csv" to "text/csv", "Template .xls" to "application/vnd.ms-excel")) {
            composeRule.tap(button)
            val chooser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The shared file is read back from cacheDir using the uri's last path segment.
            val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(type, share.type)
            val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
            assertEquals("com.example.fileprovider", uri.authority)
            val shared = File(activity.cacheDir, uri.lastPathSegment!!).readText()
            assertEquals(
                if (type == "text/csv") ExcelTemplateHelper.generateCsvTemplateContent() else ExcelTemplateHelper.generateExcelXmlTemplate(),
                shared
            )
        }
    }

    @Test
    fun rolesSeeOnlyTheFormsTheyMayUse() {
        // A student or parent role gets none of the forms. After switching to the homeroom role
        // the student forms appear, but tapping Bayar opens no payment form, and Transaksi still
        // hides the cash form.
        composeRule.quickLogin("SISWA / ORTU")
        open("Transaksi")
        composeRule.onNodeWithText("Catat Pemasukan").assertDoesNotExist()
        composeRule.onNodeWithText("Setor").assertDoesNotExist()
        open("Siswa")
        composeRule.onNodeWithText("Simpan Siswa").assertDoesNotExist()
        composeRule.onNodeWithText("Import CSV").assertDoesNotExist()

        open("Profil")
        composeRule.tap("Pak Rudi Hartono (Wali Kelas)")
        open("Siswa")
        composeRule.onNodeWithText("Simpan Siswa").assertExists()
        composeRule.onNodeWithText("Import CSV").assertExists()
        composeRule.tap("Budi Santoso")
        composeRule.waitForText("Bayar")
        composeRule.onAllNodesWithText("Bayar")[0].performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        composeRule.onNodeWithText("Konfirmasi Bayar").assertDoesNotExist()
        open("Transaksi")
        composeRule.onNodeWithText("Catat Pemasukan").assertDoesNotExist()
    }
}
