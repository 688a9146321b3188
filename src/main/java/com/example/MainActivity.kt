/*
 * Hosts the whole UI in one activity: a single view model is handed to the app composable and from
 * there to every screen. The app composable reads the login flag to choose between the login
 * screen and the five destinations. It keeps the chosen destination as saved state. It also
 * forwards each message of the view model's snackbar flow to a snackbar host that both branches
 * share.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import com.example.ui.navigation.MainDestination
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.LoginScreen
import com.example.ui.screens.ProfileScreen
import com.example.ui.screens.ReportsScreen
import com.example.ui.screens.StudentsScreen
import com.example.ui.screens.TransactionsScreen
import com.example.ui.viewmodel.TabunganKelasViewModel

class MainActivity : ComponentActivity() {
    /**
     * Created by viewModels(), so the same instance outlives configuration changes such as
     * rotation and keeps the login and data state.
     */
    private val viewModel: TabunganKelasViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                TabunganKelasApp(viewModel)
            }
        }
    }
}

/**
 * The login screen until a user is logged in, then the five destinations under a bottom bar.
 * The snackbar host sits above both, so the welcome message of a login is shown too.
 */
@Composable
fun TabunganKelasApp(viewModel: TabunganKelasViewModel) {
    val isLoggedIn by viewModel.isLoggedIn.collectAsState()
    // Saved across recreation and not reset on logout, so logging in again returns to the
    // destination chosen last.
    var destination by rememberSaveable { mutableStateOf(MainDestination.HOME) }
    val snackbarHostState = remember { SnackbarHostState() }
    LaunchedEffect(viewModel) {
        viewModel.snackBarMessage.collect { message ->
            // The newest message replaces the one on screen instead of waiting behind it.
            snackbarHostState.currentSnackbarData?.dismiss()
            // showSnackbar suspends until the snackbar goes away, so it runs in its own child
            // coroutine; otherwise collect would stay blocked and later messages would wait in the
            // flow.
            launch { snackbarHostState.showSnackbar(message) }
        }
    }
    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        bottomBar = {
            if (isLoggedIn) {
                NavigationBar {
                    // One item per enum entry, in declaration order. The icon switches to
                    // selectedIcon for the chosen item, and the text label stands in for a content
                    // description.
                    MainDestination.entries.forEach { item ->
                        NavigationBarItem(
                            selected = item == destination,
                            onClick = { destination = item },
                            icon = { Icon(if (item == destination) item.selectedIcon else item.unselectedIcon, contentDescription = null) },
                            label = { Text(item.title) }
                        )
                    }
                }
            }
        }
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // While logged out the bottom bar is hidden as well, so the login screen is the only
            // content.
            if (!isLoggedIn) {
                LoginScreen(viewModel)
            } else {
                when (destination) {
                    MainDestination.HOME -> HomeScreen(viewModel)
                    MainDestination.TRANSACTIONS -> TransactionsScreen(viewModel)
                    MainDestination.STUDENTS -> StudentsScreen(viewModel)
                    MainDestination.REPORTS -> ReportsScreen(viewModel)
                    MainDestination.PROFILE -> ProfileScreen(viewModel)
                }
            }
        }
    }
}
