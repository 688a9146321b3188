/*
 * Shows the current user's details with role, school and class, lets the user switch to any other
 * account the view model offers, and logs out.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.example.ui.viewmodel.TabunganKelasViewModel

@Composable
fun ProfileScreen(viewModel: TabunganKelasViewModel) {
    val user by viewModel.currentUser.collectAsState()
    ScreenColumn {
        Text(user.name, style = MaterialTheme.typography.headlineSmall)
        Text(user.email)
        SummaryRow("Peran", user.role.title)
        Text(user.role.description, style = MaterialTheme.typography.bodySmall)
        SummaryRow("Sekolah", user.schoolName)
        SummaryRow("Kelas", user.className)
        SectionTitle("Ganti Pengguna")
        // The current user is left out by id, so the list holds only other accounts; it is rebuilt
        // whenever currentUser emits a new user.
        viewModel.availableUsers.filter { it.id != user.id }.forEach { other ->
            OutlinedButton(onClick = { viewModel.switchUser(other) }, modifier = Modifier.fillMaxWidth()) {
                Text("${other.name} (${other.role.title})")
            }
        }
        Button(onClick = { viewModel.logout() }, modifier = Modifier.fillMaxWidth()) {
            Text("Keluar")
        }
    }
}
