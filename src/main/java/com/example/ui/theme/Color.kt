/*
 * Green used for positive amounts in the transaction history.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val EmeraldSuccess = Color(0xFF059669)
