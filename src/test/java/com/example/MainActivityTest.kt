package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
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
        println(composeRule.onRoot().printToString())
        composeRule.onNodeWithText("Masuk").assertIsDisplayed()
        composeRule.onNodeWithText("BENDAHARA").performScrollTo().assertIsDisplayed()
    }

    @Test
    fun loginShowsMainScreenWithFiveDestinations() {
        composeRule.onNodeWithText("Email").performTextInput("bendahara@sekolah.example")
        composeRule.onNodeWithText("Kata Sandi").performTextInput("bendahara123")
        composeRule.onNodeWithText("Masuk").performClick()
        composeRule.waitForText("Selamat datang, Nadia Putri (Bendahara Kelas)")
        listOf("Beranda", "Transaksi", "Siswa", "Laporan", "Profil").forEach {
            composeRule.onNodeWithText(it).assertIsDisplayed()
        }
        composeRule.waitForText("Rp 4.850.000")
    }
}
