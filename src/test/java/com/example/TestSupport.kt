package com.example

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import com.example.data.local.AppDatabase

/**
 * Robolectric keeps static fields between tests, while each test gets a new Application with a
 * fresh data folder: the database singleton, and the ViewModel factory that holds the first
 * test's Application (and so its preferences and database file), are dropped after each test.
 */
fun resetAppState() {
    for ((owner, name) in listOf(AppDatabase::class.java to "INSTANCE", AndroidViewModelFactory::class.java to "_instance")) {
        val field = owner.getDeclaredField(name)
        field.isAccessible = true
        field.set(null, null)
    }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) {
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
}

fun ComposeTestRule.quickLogin(roleBadge: String) {
    tap(roleBadge)
    waitForText("Masuk sebagai:", substring = true)
}

/**
 * Clicks a control on a screen, scrolling it into view first; through its click action, since a
 * snackbar may lie over the bottom of the screen.
 */
fun ComposeTestRule.tap(text: String) {
    waitForText(text)
    onNodeWithText(text).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
}

fun ComposeTestRule.fill(label: String, value: String) {
    onNodeWithText(label).performScrollTo().performTextReplacement(value)
}
