/*
 * Runs a small state machine: PERMISSION_CHECK until location permission is granted, SCANNING
 * while runDiagnosis works on the IO dispatcher, and COMPLETED to show the results. Entering
 * SCANNING, whether at start, after the permission result or from the re-check button, restarts
 * the LaunchedEffect keyed on diagnosisState; it fills items with four placeholder rows and then
 * replaces them with the real results. Both the placeholders and runDiagnosis are built from the
 * one diagnosisTitles list, so their order and count stay aligned. DiagnosisItemCard draws a
 * single result card.
 */
package com.milenix.wifiwn.ui.screens

import android.Manifest
import android.content.Context
import android.net.wifi.WifiManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.milenix.wifiwn.R
import com.milenix.wifiwn.ui.theme.BackgroundWhite
import com.milenix.wifiwn.ui.theme.ErrorRed
import com.milenix.wifiwn.ui.theme.PrimaryBlue
import com.milenix.wifiwn.ui.theme.SuccessGreen
import com.milenix.wifiwn.ui.theme.SurfaceWhite
import com.milenix.wifiwn.ui.theme.TextPrimary
import com.milenix.wifiwn.ui.theme.TextSecondary
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 网络诊断：没有定位权限时显示权限状态；否则逐项检测 Wi-Fi 连接、本机 IP、网关与信号，
 * 先显示为检测中，完成后显示通过或失败及其数值。所有数值只来自本机（WifiManager 与 detectNetworkInfo）。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NetworkDiagnosisScreen(navController: NavController) {
    val context = LocalContext.current
    // The application context keeps the remembered WifiManager from holding on to the activity.
    val wifiManager = remember { context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager }
    // The initial state is chosen once from the current permission: if it is granted, scanning
    // starts at once; otherwise the permission prompt is shown.
    var diagnosisState by remember {
        mutableStateOf(if (hasLocationPermission(context)) DiagnosisState.SCANNING else DiagnosisState.PERMISSION_CHECK)
    }
    var items by remember { mutableStateOf(emptyList<DiagnosisItem>()) }
    // The callback ignores the result map and checks the permission again; if it is still denied,
    // the state stays PERMISSION_CHECK and the prompt remains on screen.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        if (hasLocationPermission(context)) diagnosisState = DiagnosisState.SCANNING
    }

    // 进入 SCANNING（首次或重新检测）时运行一次检测
    LaunchedEffect(diagnosisState) {
        // The effect restarts on every state change, including the switch to COMPLETED below, so
        // this guard stops the PERMISSION_CHECK and COMPLETED states from starting a scan.
        if (diagnosisState != DiagnosisState.SCANNING) return@LaunchedEffect
        // Placeholders built from diagnosisTitles show all four rows as TESTING before the slow
        // checks begin.
        items = diagnosisTitles.map { (title, icon) -> DiagnosisItem(title, "检测中...", TestStatus.TESTING, icon) }
        // Network calls, including a reachability probe of up to one second, run on the IO
        // dispatcher; leaving the screen cancels the effect, so no result is written back.
        items = withContext(Dispatchers.IO) { runDiagnosis(wifiManager) }
        diagnosisState = DiagnosisState.COMPLETED
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("网络诊断", color = Color.White) },
                navigationIcon = { NetworkDiagnosisBackButton(navController)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = PrimaryBlue)
            )
        },
        containerColor = BackgroundWhite
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            when (diagnosisState) {
                DiagnosisState.PERMISSION_CHECK -> {
                    Spacer(Modifier.height(48.dp))
                    Image(painterResource(R.drawable.locafail), contentDescription = null, modifier = Modifier.size(80.dp))
                    Spacer(Modifier.height(16.dp))
                    Text(
                        "网络诊断需要您授予位置权限",
                        color = TextSecondary,
                        fontSize = 15.sp,
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(24.dp))
                    // Asks for both fine and coarse location; the launcher callback decides
                    // whether to move on to SCANNING.
                    OutlinedButton(
                        onClick = {
                            permissionLauncher.launch(
                                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                            )
                        },
                        content = grantPermissionButtonContent
                    )
                }
                DiagnosisState.SCANNING -> {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = PrimaryBlue, strokeWidth = 2.dp)
                        Spacer(Modifier.width(12.dp))
                        Text("正在诊断网络...", color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.height(16.dp))
                    LazyColumn {
                        items(
                            count = items.size,
                            key = ScanningStateItemsKey({ it.title }, items),
                            contentType = ScanningStateItemsContentType(scanningStateItemsDefaultContentType, items),
                            itemContent = { index -> ScanningStateItemContent(items)(this, index) }
                        )
                    }
                }
                DiagnosisState.COMPLETED -> {
                    // all() returns true for an empty list, but items holds four entries by the
                    // time COMPLETED is set.
                    val allPassed = items.all { it.status == TestStatus.SUCCESS }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        NetworkDiagnosisStatusIcon(allPassed)()
                        Spacer(Modifier.width(12.dp))
                        Text(
                            if (allPassed) "网络状态良好" else "网络存在异常",
                            color = TextPrimary,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Spacer(Modifier.height(16.dp))
                    // weight(1f) lets the list take the space that is left, so the re-check button
                    // stays at the bottom.
                    LazyColumn(modifier = Modifier.weight(1f)) {
                        items(
                            count = items.size,
                            key = CompletedStateItemsKey({ it.title }, items),
                            contentType = CompletedStateItemsContentType(completedStateItemsDefaultContentType, items),
                            itemContent = { index -> CompletedStateItemContent(items)(this, index) }
                        )
                    }
                    // Setting SCANNING restarts the effect, which resets the rows to placeholders
                    // and runs every check again.
                    OutlinedButton(
                        onClick = { diagnosisState = DiagnosisState.SCANNING },
                        modifier = Modifier.fillMaxWidth(),
                        content = rediagnoseButtonContent
                    )
                }
            }
        }
    }
}

// 各检测项的标题与图标，依次为 Wi-Fi 连接、本机 IP、网关、信号
private val diagnosisTitles = listOf(
    "WiFi连接" to wifiConnectionIcon,
    "本机IP" to localIpIcon,
    "网关" to gatewayIcon,
    "信号强度" to signalStrengthIcon
)

/** 读取本机的 Wi-Fi 状态，探测网关是否应答，得出各项结果。 */
private suspend fun runDiagnosis(wifiManager: WifiManager): List<DiagnosisItem> {
    // Connection is judged by comparing the detected local IP with the value in a default
    // NetworkInfo, so a local IP equal to that default counts as not connected.
    val networkInfo = detectNetworkInfo(wifiManager)
    val connected = networkInfo.localIp != NetworkInfo().localIp
    val wifiInfo = wifiManager.connectionInfo
    // The probe runs only when connected; an exception from either resolving or probing counts as
    // no answer, and isReachable waits at most 1000 ms.
    val gatewayAnswers = connected && try {
        InetAddress.getByName(networkInfo.gatewayIp).isReachable(1000)
    } catch (e: Exception) {
        false
    }
    // A missing WifiInfo becomes Int.MIN_VALUE, which calculateSignalLevel maps to the lowest
    // level; with five levels, only levels 2, 3 and 4 pass.
    val rssi = wifiInfo?.rssi ?: Int.MIN_VALUE
    // 0 到 4 级，2 级及以上算信号良好
    val signalLevel = WifiManager.calculateSignalLevel(rssi, 5)
    // Each pair is a shown value and whether it passes, in diagnosisTitles order; the local IP row
    // passes exactly when connected, and the SSID loses its surrounding quotes, so "\"Home\""
    // becomes "Home".
    val values = listOf(
        (if (connected) wifiInfo?.ssid?.trim('"') ?: "已连接" else "未连接") to connected,
        networkInfo.localIp to connected,
        (if (connected) "${networkInfo.gatewayIp}（${if (gatewayAnswers) "可达" else "无应答"}）" else networkInfo.gatewayIp) to gatewayAnswers,
        (if (connected) "$rssi dBm" else "无信号") to (connected && signalLevel >= 2)
    )
    // zip pairs entries by position and stops at the shorter list, so a title without a matching
    // value, or a value without a title, is dropped without any error.
    return diagnosisTitles.zip(values) { (title, icon), (value, passed) ->
        DiagnosisItem(title, value, if (passed) TestStatus.SUCCESS else TestStatus.FAILED, icon)
    }
}

/** 一个检测项：图标、标题、数值与状态（检测中、通过、失败）。 */
@Composable
fun DiagnosisItemCard(item: DiagnosisItem) {
    // Each card has 6dp of vertical padding, which gives 12dp between neighbouring cards in the
    // list.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = SurfaceWhite),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The icon lambda comes from diagnosisTitles and draws a 32dp image.
            item.icon()
            // weight(1f) gives the text all the free width, so the status at the end keeps its
            // place.
            Column(modifier = Modifier.weight(1f)) {
                Text(item.title, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text(item.value, color = TextSecondary, fontSize = 14.sp)
            }
            // TESTING shows a spinner instead of a verdict, while the value text beside it still
            // shows the placeholder.
            when (item.status) {
                TestStatus.TESTING -> CircularProgressIndicator(modifier = Modifier.size(20.dp), color = PrimaryBlue, strokeWidth = 2.dp)
                TestStatus.SUCCESS -> Text("通过", color = SuccessGreen, fontWeight = FontWeight.Medium)
                TestStatus.FAILED -> Text("失败", color = ErrorRed, fontWeight = FontWeight.Medium)
            }
        }
    }
}
