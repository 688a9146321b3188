/*
 * Covers the login screen itself and signing in with an email and password. It checks that empty
 * and wrong credentials are refused, and covers quick login with role switching and logout. It
 * also checks that a newly launched activity opens on the main screen for the same user.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = resetAppState()

    /** The README's start command: what the first screen shows, as text. */
    @Test
    fun startShowsLoginScreen() {
        // Prints the semantics tree to the test output so the first screen can be read as text;
        // the assertions that follow decide the test.
        println(composeRule.onRoot().printToString())
        composeRule.onNodeWithText("Masuk").assertIsDisplayed()
        composeRule.onNodeWithText("Email").assertIsDisplayed()
    }

    @Test
    fun loginShowsMainScreenWithFiveDestinations() {
        composeRule.fill("Email", "bendahara@sekolah.example")
        composeRule.fill("Kata Sandi", "bendahara123")
        composeRule.tap("Masuk")
        composeRule.waitForText("Selamat datang, Nadia Putri (Bendahara Kelas)")
        // All five bottom destinations must be displayed after login.
        listOf("Beranda", "Transaksi", "Siswa", "Laporan", "Profil").forEach {
            composeRule.onNodeWithText(it).assertIsDisplayed()
        }
    }

    @Test
    fun wrongPasswordAndEmptyFieldsAreRefused() {
        // Pressing Masuk with both fields empty gives the same message as a wrong password, and
        // neither attempt reaches the main screen.
        composeRule.tap("Masuk")
        composeRule.onNodeWithText("Email atau kata sandi salah").assertIsDisplayed()
        composeRule.fill("Email", "bendahara@sekolah.example")
        composeRule.fill("Kata Sandi", "salah")
        composeRule.tap("Masuk")
        composeRule.onNodeWithText("Email atau kata sandi salah").assertIsDisplayed()
        composeRule.onNodeWithText("Beranda").assertDoesNotExist()
    }

    @Test
    fun quickLoginSwitchUserAndLogout() {
        composeRule.quickLogin("WALI KELAS")
        composeRule.onNodeWithText("Profil").performClick()
        composeRule.onNodeWithText("Pak Rudi Hartono").assertIsDisplayed()
        composeRule.onNodeWithText("Wali Kelas").assertIsDisplayed()

        // From Profil, tapping another user's entry switches the signed-in role without logging
        // out.
        composeRule.tap("Nadia Putri (Bendahara Kelas)")
        composeRule.waitForText("Beralih peran ke: Nadia Putri (Bendahara Kelas)")
        composeRule.onNodeWithText("Bendahara Kelas").assertIsDisplayed()

        composeRule.tap("Keluar")
        composeRule.waitForText("Anda telah keluar dari aplikasi")
        composeRule.onNodeWithText("Masuk").assertIsDisplayed()
    }

    @Test
    fun newLaunchOpensOnTheMainScreenWithTheSameUser() {
        composeRule.quickLogin("BENDAHARA")
        // Closing the rule's activity and launching a new one happens within the same test, before
        // resetAppState runs, so the stored sign-in is still present.
        composeRule.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            composeRule.onNodeWithText("Profil").performClick()
            composeRule.onNodeWithText("Nadia Putri").assertIsDisplayed()
        }
    }
}
