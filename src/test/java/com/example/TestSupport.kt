package com.example

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase

/**
 * Robolectric keeps static fields and cached preferences between tests while each test gets a
 * fresh data folder, so the database singleton and the login preferences are dropped after each.
 */
fun resetAppState() {
    ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("tabungan_kelas_prefs", Context.MODE_PRIVATE).edit().clear().commit()
    val field = AppDatabase::class.java.getDeclaredField("INSTANCE")
    field.isAccessible = true
    (field.get(null) as AppDatabase?)?.close()
    field.set(null, null)
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) {
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
}
