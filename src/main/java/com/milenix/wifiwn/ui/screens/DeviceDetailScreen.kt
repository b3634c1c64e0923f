/*
 * Builds a scrolling screen of device details: hardware and build fields, boot time, Wi-Fi
 * address, upload and download rate, RAM use and battery state. DeviceDetailScreen reads every
 * value from platform services while composing, then passes them into four DeviceInfoCard calls as
 * lines of text. Only the network rate is live state: a coroutine started with the screen samples
 * TrafficStats once a second and writes the two mutable states that the network card reads. Memory
 * and battery values are read again on each recomposition of the screen body, with no listener of
 * their own.
 */
package com.milenix.wifiwn.ui.screens

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.TrafficStats
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.outlined.BatteryFull
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.material.icons.outlined.Memory
import androidx.compose.material.icons.outlined.NetworkWifi
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.milenix.wifiwn.ui.theme.BackgroundWhite
import com.milenix.wifiwn.ui.theme.DividerColor
import com.milenix.wifiwn.ui.theme.PrimaryBlue
import com.milenix.wifiwn.ui.theme.SurfaceWhite
import com.milenix.wifiwn.ui.theme.TextPrimary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

@Composable
fun DeviceDetailScreen(controller: NavController? = null) {
    val ctx = LocalContext.current
    // Display metrics are captured once and kept across recompositions, so width and height are
    // raw pixels as they stood at first composition.
    val dm = remember { ctx.resources.displayMetrics }
    val screenWidth = dm.widthPixels
    val screenHeight = dm.heightPixels
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL
    val androidVersion = Build.VERSION.RELEASE
    // Shows the first supported ABI, and "unknown" when the array is empty.
    val cpuAbi = Build.SUPPORTED_ABIS.firstOrNull() ?: "unknown"
    val romVersion = Build.DISPLAY
    val bootTime = remember {
        // Boot time is the wall clock minus the time since boot. For example, a clock of 1,000,000
        // ms and an elapsed time of 400,000 ms give a boot time of 600,000 ms. It is remembered,
        // so the value is computed only once.
        val bootMillis = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        sdf.format(Date(bootMillis))
    }
    val wifiManager = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    val ipInt = wifiManager.connectionInfo.ipAddress
    // ipAddress packs the lowest byte first, so the bytes are printed from low to high. For
    // example, 0x0100A8C0 becomes 192.168.0.1. A value of 0 prints as 0.0.0.0.
    val ip = String.format("%d.%d.%d.%d", ipInt and 0xff, ipInt shr 8 and 0xff, ipInt shr 16 and 0xff, ipInt shr 24 and 0xff)
    // ----------- 网速，每秒更新 -----------
    val nowTx = remember { mutableStateOf(0L) }
    val nowRx = remember { mutableStateOf(0L) }
    // Keyed on Unit, so the loop starts once when the screen enters composition. It is cancelled
    // at the delay when the screen leaves.
    LaunchedEffect(Unit) {
        var lastTx = TrafficStats.getTotalTxBytes()
        var lastRx = TrafficStats.getTotalRxBytes()
        while(true) {
            delay(1000)
            val tx = TrafficStats.getTotalTxBytes()
            val rx = TrafficStats.getTotalRxBytes()
            // Each state holds the bytes counted in the last one-second window. If TrafficStats
            // reports UNSUPPORTED (-1) on both reads, the difference is 0.
            nowTx.value = tx - lastTx
            nowRx.value = rx - lastRx
            lastTx = tx
            lastRx = rx
        }
    }
    // 内存信息
    val actManager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val memInfo = ActivityManager.MemoryInfo()
    actManager.getMemoryInfo(memInfo)
    val totalMem = memInfo.totalMem  // 单位字节
    val availMem = memInfo.availMem
    // The first two divisions are integer divisions, so bytes are cut down to whole MiB before the
    // floating-point step. For example, 8,589,934,592 bytes become 8192 MiB and then 8.0.
    val totalGB = totalMem / 1024 / 1024 / 1024.0
    val availGB = availMem / 1024 / 1024 / 1024.0
    val usedGB = totalGB - availGB
    // The percentage is truncated, not rounded. If totalMem were 0, the ratio would be NaN and
    // toInt would give 0.
    val usedPercent = ((usedGB / totalGB) * 100).toInt()
    // 电池信息
    val battStatusIntent = ctx.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    val level = battStatusIntent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
    val scale = battStatusIntent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
    // Integer math, for example level 45 and scale 100 give 45. A missing, zero or negative level
    // or scale shows 0.
    val battPercent = if (level > 0 && scale > 0) level * 100 / scale else 0
    // 温度(单位°C) 除以10
    val temp = (battStatusIntent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0).toDouble() / 10.0

    // A null intent makes the subject null, which reaches the else branch. Any health code not
    // listed here, such as cold, also shows as unknown.
    val health = when (battStatusIntent?.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)) {
        BatteryManager.BATTERY_HEALTH_GOOD -> "良好"
        BatteryManager.BATTERY_HEALTH_DEAD -> "损坏"
        BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "过压"
        BatteryManager.BATTERY_HEALTH_OVERHEAT -> "过热"
        BatteryManager.BATTERY_HEALTH_UNKNOWN -> "未知"
        BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "未知故障"
        else -> "未知"
    }
    // Discharging, not charging and unknown states all fall into the else label.
    val status = when (battStatusIntent?.getIntExtra(BatteryManager.EXTRA_STATUS, 0)) {
        BatteryManager.BATTERY_STATUS_CHARGING -> "充电中"
        BatteryManager.BATTERY_STATUS_FULL -> "已充满"
        else -> "未充电"
    }
    // 返回上一页
    val onBack = remember<() -> Unit>(controller) { { controller?.popBackStack() } }
    Column(
        Modifier
            .fillMaxSize()
            .background(BackgroundWhite)
            .padding(top = 32.dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = "返回",
                    tint = TextPrimary
                )
            }
            Spacer(Modifier.width(8.dp))
            Text("设备详情", color = TextPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(24.dp))
        DeviceInfoCard("基本信息", Icons.Outlined.Devices) {
            // The label prints height first, then width.
            Text("屏幕分辨率：${screenHeight} x ${screenWidth}", color = TextPrimary, fontSize = 16.sp)
            Text("设备厂商：${manufacturer}", color = TextPrimary, fontSize = 16.sp)
            Text("型号名称：${model}", color = TextPrimary, fontSize = 16.sp)
            Text("安卓版本：${androidVersion}", color = TextPrimary, fontSize = 16.sp)
            Text("处理器型号：${cpuAbi}", color = TextPrimary, fontSize = 16.sp)
            Text("设备开机：${bootTime}", color = TextPrimary, fontSize = 16.sp)
            Text("ROM版本：${romVersion}", color = TextPrimary, fontSize = 16.sp)
        }
        Spacer(Modifier.height(16.dp))
        DeviceInfoCard("网络信息", Icons.Outlined.NetworkWifi) {
            Text("网络类型：Wi-Fi", color = TextPrimary, fontSize = 16.sp)
            // The state holds bytes per roughly one second, and dividing by 1024.0 gives KB/s. For
            // example, 5120 bytes show as 5.00. The format uses the default locale's decimal
            // separator.
            Text("上行速度：${String.format("%.2f", nowTx.value/1024.0)} KB/s", color = TextPrimary, fontSize = 16.sp)
            Text("下行速度：${String.format("%.2f", nowRx.value/1024.0)} KB/s", color = TextPrimary, fontSize = 16.sp)
            Text("内网地址：${ip}", color = TextPrimary, fontSize = 16.sp)
        }
        Spacer(Modifier.height(16.dp))
        DeviceInfoCard("运行内存信息", Icons.Outlined.Memory) {
            Text("内存使用率：${usedPercent}%", color = TextPrimary, fontSize = 16.sp)
            Text("内存容量：${String.format("%.2f", totalGB)}GB", color = TextPrimary, fontSize = 16.sp)
            Text("内存已用：${String.format("%.2f", usedGB)}GB", color = TextPrimary, fontSize = 16.sp)
            Text("内存空闲：${String.format("%.2f", availGB)}GB", color = TextPrimary, fontSize = 16.sp)
        }
        Spacer(Modifier.height(16.dp))
        DeviceInfoCard("电池信息", Icons.Outlined.BatteryFull) {
            Text("剩余电量：${battPercent}%", color = TextPrimary, fontSize = 16.sp)
            Text("电池温度：${temp}", color = TextPrimary, fontSize = 16.sp)
            Text("电池健康：${health}", color = TextPrimary, fontSize = 16.sp)
            Text("电池状态：${status}", color = TextPrimary, fontSize = 16.sp)
        }
    }
}
/**
 * Wraps caller content in a rounded card with an icon and title header, followed by a divider. The
 * content lambda runs inside the card's Column, so each Text it emits stacks vertically below the
 * divider.
 */
@Composable
fun DeviceInfoCard(
    title: String, icon: ImageVector, content: @Composable ColumnScope.() -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 0.dp),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = SurfaceWhite),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(modifier = Modifier.padding(20.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null content description marks the icon as decorative, since the title text
                // next to it already names the card.
                Icon(icon, null, Modifier.size(22.dp), PrimaryBlue)
                Spacer(Modifier.width(12.dp))
                Text(title, color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(16.dp))
            Divider(color = DividerColor)
            Spacer(Modifier.height(16.dp))
            content()
        }
    }
}
