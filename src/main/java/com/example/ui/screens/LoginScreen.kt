/*
 * Collects an email and a password and signs in through the view model. It can also sign in at
 * once with one of the view model's ready accounts, chosen by role. The typed values and the
 * refusal flag survive recreation, and the refusal message reflects the result of the last login
 * attempt.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.example.ui.viewmodel.TabunganKelasViewModel

@Composable
fun LoginScreen(viewModel: TabunganKelasViewModel) {
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var refused by rememberSaveable { mutableStateOf(false) }
    ScreenColumn {
        Text("Tabungan Kelas", style = MaterialTheme.typography.headlineMedium)
        FormField("Email", email, { email = it })
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text("Kata Sandi") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        if (refused) {
            Text("Email atau kata sandi salah", color = MaterialTheme.colorScheme.error)
        }
        // login returns whether the credentials were accepted. The flag is set on refusal and
        // cleared by the next accepted attempt, so the error stays visible while the user corrects
        // the fields.
        Button(onClick = { refused = !viewModel.login(email, password) }, modifier = Modifier.fillMaxWidth()) {
            Text("Masuk")
        }
        SectionTitle("Masuk cepat")
        viewModel.loginAccounts.forEach { account ->
            OutlinedButton(onClick = { viewModel.quickLogin(account.user.role) }, modifier = Modifier.fillMaxWidth()) {
                Text(account.roleBadge)
            }
        }
    }
}
