/*
 * Draws the bottom bar from a fixed list of three Screen entries and marks the entry whose route
 * equals currentRoute as selected. Taps do not navigate here; the tapped route is handed to
 * onTabSelected, which does the navigation.
 */
package com.milenix.wifiwn.ui.navigation

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.milenix.wifiwn.R
import com.milenix.wifiwn.ui.theme.SurfaceWhite

/**
 * 底部导航栏：WiFi 列表、测速、更多三个 tab。route 与 currentRoute 相同的一项显示为选中，点击时交给 onTabSelected。
 */
@Composable
fun BottomNavigation(navController: NavController, currentRoute: String?, onTabSelected: (String) -> Unit) {
    NavigationBar(containerColor = SurfaceWhite) {
        // List order sets the tab order from the start edge; a null or unmatched currentRoute
        // leaves every tab unselected.
        listOf(Screen.WifiList, Screen.SpeedTest, Screen.More).forEach { screen ->
            val selected = screen.route == currentRoute
            NavigationBarItem(
                selected = selected,
                onClick = { onTabSelected(screen.route) },
                icon = {
                    if (screen == Screen.More) {
                        // The More tab swaps between two drawables instead of relying on tint, and
                        // Color.Unspecified keeps each drawable's own colours.
                        Icon(
                            painter = painterResource(if (selected) R.drawable.ic_more_selected else R.drawable.ic_more_unselected),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = Color.Unspecified
                        )
                    } else {
                        // The other tabs use the Screen entry's vector icon, which the navigation
                        // bar item tints according to its selected state.
                        Icon(screen.icon, contentDescription = null)
                    }
                },
                label = { Text(stringResource(screen.resourceId)) }
            )
        }
    }
}
