/*
 * Drives the app from its login screen through the role badges. It checks the dashboard against
 * seeded figures, and checks the Laporan screen's fee type form and report validation by role.
 * Each test starts from a fresh seed because resetAppState runs after it.
 */
package com.example

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Beranda and Laporan, reached from the app's start. */
@RunWith(RobolectricTestRunner::class)
class HomeAndReportsTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = resetAppState()


    @Test
    fun dashboardShowsTheSeedFiguresAndFollowsACashExpense() {
        composeRule.quickLogin("BENDAHARA")
        composeRule.waitForText("Rp 4.850.000")
        composeRule.waitForText("Rp 675.000")
        composeRule.waitForText("Rp 5.100.000")

        // A 50000 expense should lower the 4.850.000 figure to 4.800.000 once Beranda is shown
        // again.
        composeRule.onNodeWithText("Transaksi").performClick()
        composeRule.fill("Nominal Kas", "50000")
        composeRule.tap("Catat Pengeluaran")
        composeRule.waitForText("Pengeluaran kas berhasil dicatat", substring = true)
        composeRule.onNodeWithText("Beranda").performClick()
        composeRule.waitForText("Rp 4.800.000")
        composeRule.waitForText("Rp 300.000")
    }

    @Test
    fun tappingAnUnreadNotificationMarksItRead() {
        composeRule.quickLogin("BENDAHARA")
        composeRule.waitForText("BARU")
        // Exactly one unread badge exists before the tap; the test then waits up to 10 seconds for
        // none to remain.
        composeRule.onAllNodesWithText("BARU").assertCountEquals(1)
        composeRule.tap("Tagihan SPP September")
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("BARU").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun addingAFeeTypeBillsEveryStudentAndIsAudited() {
        composeRule.quickLogin("BENDAHARA")
        composeRule.onNodeWithText("Laporan").performClick()
        // An amount without a name is refused first, so the error path is checked before the
        // successful save.
        composeRule.fill("Nominal Iuran", "20000")
        composeRule.tap("Simpan Iuran")
        composeRule.waitForText("Gagal: Nama iuran wajib diisi")

        composeRule.fill("Nama Iuran", "Iuran Buku Paket")
        composeRule.fill("Jatuh Tempo (yyyy-MM-dd)", "2026-12-31")
        composeRule.tap("Simpan Iuran")
        composeRule.waitForText("Iuran baru berhasil dibuat: Iuran Buku Paket")
        composeRule.waitForText("Rp 20.000 • MONTHLY • JT: 2026-12-31")
        // These two lines check that saving the fee type leaves entries both for creating it and
        // for billing it.
        composeRule.waitForText("Nadia Putri • BUAT IURAN")
        composeRule.waitForText("Ari Wibowo (Bendahara) • MEMBUAT TAGIHAN")

        // 32 new bills of Rp 20.000 on top of the seed arrears of Rp 675.000.
        composeRule.onNodeWithText("Beranda").performClick()
        // 32 × 20000 = 640000, and added to 675000 that gives 1.315.000.
        composeRule.waitForText("Rp 1.315.000")
        composeRule.waitForText("37")
    }

    @Test
    fun homeroomTeacherValidatesTheReportButAddsNoFeeType() {
        composeRule.quickLogin("WALI KELAS")
        composeRule.onNodeWithText("Laporan").performClick()
        // The homeroom role sees no fee type form, yet it can still press Sahkan Laporan.
        composeRule.onNodeWithText("Tambah Jenis Iuran").assertDoesNotExist()
        composeRule.tap("Sahkan Laporan")
        composeRule.waitForText("Laporan keuangan kas kelas telah disahkan", substring = true)
    }
}
