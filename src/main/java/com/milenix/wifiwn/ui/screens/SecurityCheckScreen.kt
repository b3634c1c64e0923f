/*
 * Runs a network check screen that reads the phone's Wi-Fi IPv4 address and netmask, probes the
 * other hosts of its /24 in parallel, and shows the results. On entry, SecurityCheckScreen's
 * LaunchedEffect checks privacy consent and then location permission. Only when both pass does it
 * call startSecurityCheck on the screen's coroutine scope, which runs getLocalIpAndMask and then
 * scanDevices and hands the results back through a callback that writes the screen's Compose
 * state. Otherwise the permission state is shown, and its button opens the app's settings page; on
 * return, the launcher callback checks again and starts the same scan. SecurityCheckResultCard
 * passes the finished device list on to the device list route through the back stack's
 * savedStateHandle.
 */
package com.milenix.wifiwn.ui.screens

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import com.milenix.wifiwn.R
import com.milenix.wifiwn.ui.navigation.Screen
import com.milenix.wifiwn.ui.theme.GradientEnd
import com.milenix.wifiwn.ui.theme.GradientStart
import com.milenix.wifiwn.ui.theme.PrimaryBlue
import com.milenix.wifiwn.ui.theme.SurfaceWhite
import com.milenix.wifiwn.ui.theme.TextPrimary
import com.milenix.wifiwn.ui.theme.TextSecondary
import com.milenix.wifiwn.utils.PermissionManager
import java.net.InetAddress
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 获取本地 IP 和子网掩码
 */
suspend fun getLocalIpAndMask(context: Context): Pair<String, String> = withContext(Dispatchers.IO) {
    fun intToIp(ip: Int): String =
        "${ip and 0xFF}.${ip shr 8 and 0xFF}.${ip shr 16 and 0xFF}.${ip shr 24 and 0xFF}"

    // The service is taken from the application context, so any context the caller passes gives
    // the same manager.
    val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    // The IP and mask both come from the same DHCP snapshot and are only formatted, never checked;
    // callers get whatever strings result.
    val dhcp = wifiManager.dhcpInfo
    Pair(intToIp(dhcp.ipAddress), intToIp(dhcp.netmask))
}

/**
 * 扫描局域网设备
 */
suspend fun scanDevices(context: Context): List<DeviceInfo> = withContext(Dispatchers.IO) {
    val appContext = context.applicationContext
    val wifiManager = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    // If Wi-Fi is off, there is no connection info, or the IP is 0, the result is an empty list
    // with no local-device entry. This differs from the failure path below, which still returns
    // the local device.
    if (!wifiManager.isWifiEnabled || wifiManager.connectionInfo == null || wifiManager.connectionInfo.ipAddress == 0) {
        return@withContext emptyList()
    }
    val ip = wifiManager.connectionInfo.ipAddress
    // Uses the same low-byte-first order as intToIp. Locale.ROOT keeps the digits ASCII whatever
    // the device locale is, which the string comparisons below rely on.
    val address = String.format(Locale.ROOT, "%d.%d.%d.%d", ip and 0xFF, ip shr 8 and 0xFF, ip shr 16 and 0xFF, ip shr 24 and 0xFF)
    val subnet = address.substringBeforeLast(".")
    // 动态检测正确的网关地址：先检查常见网关地址，哪个能 ping 通就用哪个
    val commonGateways = listOf("$subnet.1", "$subnet.254", "$subnet.100")
    // Tries .1, then .254, then .100, each with a 100 ms reachability timeout, and takes the first
    // that answers. If none answer, or the lookup throws, it uses .1, so this step can take about
    // 300 ms before the sweep starts.
    val gatewayIp = try {
        commonGateways.firstOrNull { gw ->
            try { InetAddress.getByName(gw).isReachable(100) } catch (e: Exception) { false }
        } ?: "$subnet.1"
    } catch (e: Exception) {
        "$subnet.1"
    }
    // Skips the chosen gateway and this device's own address. With gateway .1 and own address .23,
    // 252 of the 254 hosts remain.
    val range = (1..254).filter {
        val host = "$subnet.$it"
        host != gatewayIp && host != "$subnet.255" && host != address
    }
    // Starts one coroutine per candidate host inside this withContext scope on the IO dispatcher.
    // Each ScanDevicesJob is invoked as a function, and its null results are dropped after
    // awaitAll.
    val deferredResults = range.map { idx ->
        async { ScanDevicesJob(subnet, idx, gatewayIp)() }
    }
    // If any probe throws, awaitAll throws too, and the catch below returns only the local-device
    // entry and drops every other result.
    try {
        val filtered = deferredResults.awaitAll().filterNotNull()
        // The local device is appended last, with placeholder MAC text, unless a probe already
        // returned its IP.
        val selfDevice = DeviceInfo("本机设备", address, "未知MAC")
        // 防止重复添加本机
        if (filtered.any { it.ipAddress == address }) filtered else filtered + selfDevice
    } catch (e: Exception) {
        listOf(DeviceInfo("本机设备", address, "未知MAC"))
    }
}

/**
 * 检查定位权限
 */
fun checkSecurityLocationPermission(context: Context, onResult: (Boolean) -> Unit) {
    // Either fine or coarse location counts as granted.
    val fineLocationStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
    val coarseLocationStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
    val hasPermission = fineLocationStatus == PackageManager.PERMISSION_GRANTED ||
        coarseLocationStatus == PackageManager.PERMISSION_GRANTED
    // The callback runs synchronously, exactly once, on the caller's thread.
    onResult(hasPermission)
}

/**
 * 开始安全检测
 */
fun startSecurityCheck(context: Context, scope: CoroutineScope, onComplete: (ip: String, mask: String, devices: List<DeviceInfo>) -> Unit) {
    // The screen's scope: leaving the screen cancels the scan, and onComplete is then not called.
    // The callback runs on the main thread.
    scope.launch {
        // Both helpers already switch to Dispatchers.IO themselves, so the withContext on the scan
        // only nests. The address and mask are read first, and results are delivered only after
        // the whole sweep finishes.
        try {
            val (ip, mask) = getLocalIpAndMask(context)
            val devices = withContext(Dispatchers.IO) { scanDevices(context) }
            onComplete(ip, mask, devices)
        } catch (e: Exception) {
            // Cancellation is rethrown so that leaving the screen stops the work instead of being
            // reported as a failed check.
            if (e is CancellationException) throw e
            // Any other failure reports the placeholder text in both the IP and mask fields with no
            // devices, and the caller then ends its scanning state as usual.
            onComplete("检测失败", "检测失败", emptyList())
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SecurityCheckScreen(navController: NavController) {
    val context = LocalContext.current
    // Starts as true, so the radar shows from the first frame until the effect decides whether a
    // scan actually runs.
    var isScanning by remember { mutableStateOf(true) }
    var deviceCount by remember { mutableStateOf(0) }
    var ipAddress by remember { mutableStateOf("检测中...") }
    var subnetMask by remember { mutableStateOf("检测中...") }
    var deviceList by remember { mutableStateOf<List<DeviceInfo>>(emptyList()) }
    // When true, the whole results column is replaced by the permission request view.
    var showPermissionState by remember { mutableStateOf(false) }
    var hasLocationPermission by remember { mutableStateOf(false) }
    // This scope is tied to this composition and is passed to startSecurityCheck, so scans stop
    // when the screen leaves.
    val scope = rememberCoroutineScope()

    // 权限处理
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // The result code from the settings activity is ignored; permission is simply checked
        // again after the user returns.
        checkSecurityLocationPermission(context) {
            hasLocationPermission = it
            // As on the first launch, the scan also needs privacy consent; without it the
            // permission state stays shown.
            if (hasLocationPermission && PermissionManager.hasUserAgreedPrivacyPolicy(context)) {
                showPermissionState = false
                // Set back to true before the new scan, because the earlier refusal path had
                // cleared it.
                isScanning = true
                startSecurityCheck(context, scope) { ip, mask, devices ->
                    ipAddress = ip
                    subnetMask = mask
                    deviceList = devices
                    deviceCount = devices.size
                    isScanning = false
                }
            }
        }
    }

    // 自动检测
    LaunchedEffect(Unit) {
        // Privacy consent is checked before permission; without consent, location permission is
        // not checked at all.
        val hasUserAgreedToPrivacy = PermissionManager.hasUserAgreedPrivacyPolicy(context)
        if (hasUserAgreedToPrivacy) {
            checkSecurityLocationPermission(context) {
                hasLocationPermission = it
                if (hasLocationPermission) {
                    // No reset of isScanning is needed here, because it still holds its initial
                    // true value.
                    startSecurityCheck(context, scope) { ip, mask, devices ->
                        ipAddress = ip
                        subnetMask = mask
                        deviceList = devices
                        deviceCount = devices.size
                        isScanning = false
                    }
                } else {
                    // Both refusal paths also clear isScanning, so if the view switches back later
                    // it shows the finished state, not an endless radar.
                    showPermissionState = true
                    isScanning = false
                }
            }
        } else {
            showPermissionState = true
            isScanning = false
        }
    }

    /**
     * 打开应用详情设置页，以便用户授予权限
     */
    fun openLocationSettings(launcher: ManagedActivityResultLauncher<Intent, ActivityResult>, context: Context) {
        // Opens this app's details page in system settings; the StartActivityForResult launcher
        // returns control to the callback above when the user comes back.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", context.packageName, null)
        intent.setData(uri)
        launcher.launch(intent)
    }

    // Both the Scaffold and the top bar are transparent, so the gradient drawn by each content
    // branch fills the screen.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { ScreenTitle("安全检测") },
                navigationIcon = { SecurityCheckBackButton(navController)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )
        },
        containerColor = Color.Transparent
    ) { innerPadding ->
        if (showPermissionState) {
            // 显示权限请求状态
            SecurityPermissionCheckState(
                onGrantPermission = {
                    openLocationSettings(permissionLauncher, context)
                }
            )
        } else {
            // 显示检测状态和结果
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Brush.verticalGradient(listOf(GradientStart, GradientEnd)))
                    .padding(innerPadding),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // From here down, the column is laid out top to bottom as radar, title and results
                // card.
                Spacer(modifier = Modifier.height(32.dp))

                // 雷达扫描动画区域
                Box(
                    modifier = Modifier.size(220.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // 雷达旋转效果
                    val infiniteTransition = rememberInfiniteTransition("radar")
                    // Rotates from 0 to 360 degrees over 4000 ms with linear easing and restarts,
                    // which is 90 degrees per second. Only the scanning image reads this value.
                    val rotation by infiniteTransition.animateFloat(
                        initialValue = 0f,
                        targetValue = 360f,
                        animationSpec = infiniteRepeatable(
                            animation = tween(4000, easing = LinearEasing),
                            repeatMode = RepeatMode.Restart
                        ), label = "radar_rotation"
                    )

                    // The radar image shows only while a scan runs. After completion or a
                    // failure the static success image appears, since failures also clear
                    // isScanning.
                    if (isScanning) {
                        // 扫描中 - 雷达旋转
                        Image(
                            painter = painterResource(id = R.drawable.saomiao),
                            contentDescription = "雷达动画",
                            modifier = Modifier
                                .size(120.dp)
                                .rotate(rotation)
                                .alpha(0.8f)
                        )
                    } else {
                        // 扫描完成 - 静态显示
                        Image(
                            painter = painterResource(id = R.drawable.sucess),
                            contentDescription = "检测完成",
                            modifier = Modifier
                                .size(120.dp)
                                .alpha(0.8f)
                        )
                    }
                }

                // 标题区域
                Spacer(modifier = Modifier.height(16.dp))
                // The heading follows isScanning alone, so a failed check also reads as complete;
                // the failure text appears only in the IP and mask rows.
                Text(
                    text = if (isScanning) "正在检测网络详情..." else "检测完成",
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )

                // 结果区域
                Spacer(modifier = Modifier.height(24.dp))
                // The card holds no state of its own; every value shown comes from the screen's
                // state through SecurityCheckResultCard.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = SurfaceWhite),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
                    content = {
                        SecurityCheckResultCard(
                            navController = navController,
                            isScanning = isScanning,
                            devices = deviceList,
                            deviceCount = deviceCount,
                            ipAddress = ipAddress,
                            mask = subnetMask
                        )
                    }
                )
            }
        }
    }
}

/**
 * 标题栏文字：渐变背景上的浅色字。
 */
@Composable
private fun ScreenTitle(text: String) {
    // Uses a fixed white color, not the theme's, so the title stays readable on the gradient.
    Text(text = text, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
}

/**
 * 检测结果：本机 IP、子网掩码、在线设备数，以及进入设备列表的按钮。设备列表按 MainApp 读取的方式交出：
 * 放进当前页的 savedStateHandle 的 "devices"，类型为 ArrayList<DeviceInfo>。
 */
@Composable
fun SecurityCheckResultCard(
    navController: NavController,
    isScanning: Boolean,
    devices: List<DeviceInfo>,
    deviceCount: Int,
    ipAddress: String,
    mask: String
) {
    // Three label and value rows, then the navigation button.
    Column(modifier = Modifier.padding(20.dp)) {
        ResultRow("本机IP", ipAddress)
        ResultRow("子网掩码", mask)
        // While scanning, this shows the same placeholder as the IP rows; afterwards it shows the
        // size of the list, which includes the local-device entry when one was added.
        ResultRow("在线设备", if (isScanning) "检测中..." else "$deviceCount 台")
        Spacer(modifier = Modifier.height(16.dp))
        // The list is copied into an ArrayList and stored on the current entry before navigate
        // runs. The destination then finds it on the entry below itself. The button stays disabled
        // until a scan ends, including a failed scan with an empty list.
        Button(
            onClick = {
                navController.currentBackStackEntry?.savedStateHandle?.set("devices", ArrayList(devices))
                navController.navigate(Screen.DeviceList.route)
            },
            enabled = !isScanning,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue)
        ) {
            Text("查看设备列表", color = Color.White)
        }
    }
}

/**
 * Puts the label at the left edge and the value at the right edge of the full row width.
 */
@Composable
private fun ResultRow(label: String, value: String) {
    // The vertical padding sets the spacing between consecutive rows.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(label, color = TextSecondary, fontSize = 15.sp)
        Text(value, color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * 安全检测权限请求状态
 */
@Composable
fun SecurityPermissionCheckState(onGrantPermission: () -> Unit) {
    // Draws its own gradient and centers its content vertically, because it replaces the results
    // column entirely.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(GradientStart, GradientEnd)))
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // 权限图标或插画
        Box(
            modifier = Modifier
                .size(120.dp)
                .clip(CircleShape)
                .background(SurfaceWhite.copy(alpha = 0.1f)),
            contentAlignment = Alignment.Center
        ) {
            // The faint white circle behind this image comes from the box's clip and 10%
            // background.
            Image(
                painter = painterResource(id = R.drawable.locafail),
                contentDescription = "Location Permission",
                modifier = Modifier.size(80.dp)
            )
        }

        // Fixed spacers set the vertical rhythm of this view: 32, 16 and then 48 dp.
        Spacer(modifier = Modifier.height(32.dp))

        // 强制要求授权标题
        Text(
            text = "安全检测需要您授予位置权限",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineSmall
        )

        Spacer(modifier = Modifier.height(16.dp))

        // This explanation is slightly transparent, so it reads as secondary to the title above
        // it.
        Text(
            text = "为了准确检测网络设备和安全状态，需要获取您的位置权限",
            color = Color.White.copy(alpha = 0.8f),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge
        )

        // The button only forwards the click to onGrantPermission; this composable requests no
        // permission itself.
        Spacer(modifier = Modifier.height(48.dp))

        // 授予权限按钮
        Button(
            onClick = onGrantPermission,
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = SurfaceWhite),
            content = {
                Text("去授权", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
        )
    }
}
