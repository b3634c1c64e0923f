/*
 * Lists the devices handed in by the caller, one card per DeviceInfo, under the shared
 * BackTitleRow header that pops back. The screen does no scanning of its own: whatever deviceList
 * holds is shown unchanged, in the given order.
 */
package com.milenix.wifiwn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.milenix.wifiwn.R
import com.milenix.wifiwn.ui.theme.BackgroundWhite
import com.milenix.wifiwn.ui.theme.PrimaryBlue
import com.milenix.wifiwn.ui.theme.SurfaceWhite
import com.milenix.wifiwn.ui.theme.TextPrimary
import com.milenix.wifiwn.ui.theme.TextSecondary

/**
 * 安全检测交来的设备：每台一行，名称、IP 与 MAC。
 */
@Composable
fun DeviceListScreen(navController: NavController, deviceList: List<DeviceInfo>) {
    // The 32dp top padding matches the About page, so both sub-pages place their header at the
    // same height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BackgroundWhite)
            .padding(top = 32.dp)
    ) {
        BackTitleRow(stringResource(R.string.device_list), navController)
        // LazyColumn composes only the cards that are visible, and spacedBy puts 12dp between
        // cards with no extra space after the last one.
        LazyColumn(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // No key is given, so items are tracked by position; an empty list shows only the
            // header.
            items(deviceList) { device ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = SurfaceWhite)
                ) {
                    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The icon is decorative and has a null content description, because the
                        // name beside it identifies the device.
                        Icon(Icons.Outlined.Devices, contentDescription = null, tint = PrimaryBlue, modifier = Modifier.size(32.dp))
                        Spacer(Modifier.width(16.dp))
                        Column {
                            // The name is shown as given; an empty name produces an empty bold
                            // line rather than a placeholder.
                            Text(device.name, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            // The IP and MAC values are interpolated exactly as DeviceInfo holds
                            // them, with no formatting or checks here.
                            Text("IP：${device.ipAddress}", color = TextSecondary, fontSize = 14.sp)
                            Text("MAC：${device.macAddress}", color = TextSecondary, fontSize = 14.sp)
                        }
                    }
                }
            }
        }
    }
}
