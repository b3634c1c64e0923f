/*
 * Shows the home screen: a gradient header with four shortcut tiles that navigate to other routes,
 * and below it either the nearby Wi-Fi list or a placeholder asking for location permission. Scan
 * data flows one way: startWifiScan asks WifiManager to scan and sets isScanning, the system
 * broadcasts SCAN_RESULTS_AVAILABLE_ACTION, and WifiScanReceiver turns the cached results into
 * WifiNetwork values through scanSuccess. It writes them into the networks state shared with the
 * screen, which recomposes the list. The receiver is registered only while the screen is in
 * composition. Permission prompts go through two dialogs whose visibility flags live in this
 * screen's state.
 */
package com.milenix.wifiwn.ui.screens

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.NetworkCheck
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Security
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import com.milenix.wifiwn.R
import com.milenix.wifiwn.ui.components.PermissionRequestDialog
import com.milenix.wifiwn.ui.theme.BackgroundWhite
import com.milenix.wifiwn.ui.theme.DividerColor
import com.milenix.wifiwn.ui.theme.GradientEnd
import com.milenix.wifiwn.ui.theme.GradientStart
import com.milenix.wifiwn.ui.theme.PrimaryBlue
import com.milenix.wifiwn.ui.theme.PrimaryBlueLight
import com.milenix.wifiwn.ui.theme.SuccessGreen
import com.milenix.wifiwn.ui.theme.SurfaceWhite
import com.milenix.wifiwn.ui.theme.TextPrimary
import com.milenix.wifiwn.ui.theme.TextSecondary
import com.milenix.wifiwn.utils.PermissionManager

/**
 * Root composable of the screen; it owns all list and dialog state and hands the same MutableState
 * objects to the broadcast receiver, so writes made in onReceive recompose this function.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun WifiListScreen(navController: NavController) {
    val context = LocalContext.current
    // Looked up once per composition entry through remember; the cast fails at runtime if the
    // service is not a WifiManager.
    val wifiManager = remember { context.getSystemService(Context.WIFI_SERVICE) as WifiManager }
    
    // Holds the last list produced by scanSuccess; it starts empty, so the list area shows nothing
    // until the first results broadcast arrives.
    val networks = remember { mutableStateOf(listOf<WifiNetwork>()) }
    val selectedNetwork = remember { mutableStateOf<WifiNetwork?>(null) }
    // True from a successful startScan until the receiver clears it; while true the refresh button
    // is disabled and the progress spinner is shown.
    val isScanning = remember { mutableStateOf(false) }
    
    // 权限请求对话框状态
    val showPermissionConfirm = remember { mutableStateOf(false) }
    // Drives PermissionRequestDialog; showPermissionConfirm above drives PermissionConfirmDialog,
    // and the two can hand off to each other through onOpenSettings.
    val showPermissionRequest = remember { mutableStateOf(false) }
    
    // 使用Accompanist Permissions管理定位权限
    val locationPermissionState = rememberPermissionState(Manifest.permission.ACCESS_FINE_LOCATION)
    
    // 权限请求启动器
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (permissions.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false) ||
            permissions.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false)) {
            // Either fine or coarse location counts as granted; getOrDefault treats a permission
            // missing from the result map as denied.
            Log.d("WifiListScreen", "定位权限已授予")
        } else {
            // Nothing else reacts to the result here, so the screen only changes once
            // locationPermissionState reports a new status.
            Log.d("WifiListScreen", "定位权限被拒绝，但应用仍可继续运行")
        }
    }
    
    // 添加广播接收器
    val receiver = remember {
        // Kept in remember so the instance passed to unregisterReceiver is the same one that was
        // registered; a fresh instance there would make unregisterReceiver throw
        // IllegalArgumentException.
        WifiScanReceiver(wifiManager, networks, selectedNetwork, isScanning)
    }
    
    // 注册接收器
    DisposableEffect(Unit) {
        // Only scan-result broadcasts reach the receiver, so isScanning is cleared only by a scan
        // outcome, never by other Wi-Fi events.
        val intentFilter = IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        // Keyed on Unit, so registration happens once when the screen enters composition and is
        // not repeated on recomposition.
        context.registerReceiver(receiver, intentFilter)
        
        onDispose {
            // Unregistering here stops the receiver from writing into state of a screen that has
            // left composition and releases the context reference.
            context.unregisterReceiver(receiver)
        }
    }
    
    // 监听权限状态变化
    LaunchedEffect(locationPermissionState.status) {
        // This reruns whenever the permission status changes, so granting location starts a scan
        // without another tap. A started scan sets isScanning, which WifiScanReceiver clears when a
        // results broadcast arrives.
        if (locationPermissionState.status == PermissionStatus.Granted) {
            // 权限已授予，开始扫描WiFi
            isScanning.value = startWifiScan(wifiManager, context)
        }
    }
    
    // The header Box and its offset card come first, then the content area that depends on
    // permission status.
    Column(modifier = Modifier.fillMaxSize().background(BackgroundWhite)) {
        // Header with gradient background
        Box(
            modifier = Modifier.fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        listOf(GradientStart, GradientEnd)
                    )
                )
                ,
            contentAlignment = Alignment.TopStart
        ) {
            // SpaceBetween pushes the title column to the start and the safe image to the end of
            // the header row.
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 30.dp, vertical = 30.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Column() {
                    Text(text = "WiFi万能免速连", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(text = "附近wifi 一键连接", color = Color.White.copy(alpha = 0.9f), style = MaterialTheme.typography.bodyMedium)
                }
                // 安全图标
                Image(
                    painter = painterResource(id = R.drawable.safe),
                    contentDescription = "Safe Icon",
                    modifier = Modifier.size(112.5.dp)
                )
            }

            // Feature Cards
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 5.dp)
                    .offset(y = 130.dp), // 将卡片向下偏移
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = SurfaceWhite),
                elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
            ) {
                // Inner padding of the tools card; the card itself is pushed 130dp down with
                // offset, which moves it visually without changing the header's measured height.
                Column(modifier = Modifier.padding(10.dp)) {
                    Text(
                        text = "常用工具",
                        modifier = Modifier.padding(bottom = 6.dp),
                        color = TextPrimary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // SpaceAround spreads the four tiles evenly; each tile is 88dp wide, so the
                    // row needs about 352dp plus the card's padding before tiles get squeezed.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceAround,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Each tile navigates by route string; the routes must match destinations
                        // registered in the NavController's graph.
                        FeatureItem(Icons.Outlined.NetworkCheck, "网络诊断", "一键检测网络") { navController.navigate("networkDiagnosis") }
                        FeatureItem(Icons.Outlined.Search, "蹭网检测", "谁在用我的网") { navController.navigate("leakDetection") }
                        FeatureItem(Icons.Outlined.Security, "安全检测", "守护网络安全") { navController.navigate("securityCheck") }
                        FeatureItem(Icons.Outlined.Info, "设备详情", "手机信息") { navController.navigate("deviceDetail") }
                    }
                }
            }
        }

        // 添加间距，为卡片预留空间
        Spacer(modifier = Modifier.height(140.dp))
        
        // Main Content Area
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)
        ) {
            // The status is read during composition, so a change in permission swaps the list for
            // the placeholder without extra state.
            if (locationPermissionState.status == PermissionStatus.Granted) {
                // Wi-Fi List Section
                Column() {
                    // Wi-Fi Header
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Section title; the refresh IconButton beside it is the only manual way
                        // to rescan once the permission is held.
                        Text(
                            text = "附近Wi-Fi",
                            color = TextPrimary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // 刷新按钮
                        IconButton(
                            onClick = {
                                if (!isScanning.value) {
                                    // Only reached while no scan is running; the result of
                                    // startWifiScan becomes isScanning, so a refused scan leaves
                                    // the button enabled.
                                    if (locationPermissionState.status == PermissionStatus.Granted) {
                                        isScanning.value = startWifiScan(wifiManager, context)
                                    } else {
                                        // 检查权限状态并适当处理
                                        if (PermissionManager.hasUserAgreedPrivacyPolicy(context) &&
                                            PermissionManager.shouldRequestPermission(context, PermissionManager.PermissionType.LOCATION)
                                        ) {
                                            // When the privacy policy has been accepted and
                                            // PermissionManager says a request is still worth
                                            // making, the explanatory request dialog is shown
                                            // first.
                                            showPermissionRequest.value = true
                                        } else {
                                            // Otherwise the simpler confirm dialog is shown, whose
                                            // confirm button calls the Accompanist request
                                            // directly.
                                            showPermissionConfirm.value = true
                                        }
                                    }
                                }
                            },
                            enabled = !isScanning.value
                        ) {
                            // The refresh icon also reflects scanning through its rotation
                            // argument, chosen from isScanning on each recomposition.
                            Icon(
                                imageVector = Icons.Outlined.Refresh,
                                contentDescription = "刷新",
                                modifier = Modifier.size(24.dp)
                                    .rotate(if (isScanning.value) 360f else 0f),
                                tint = PrimaryBlue
                            )
                        }
                    }
                    
                    // Scanning indicator
                    if (isScanning.value) {
                        // The spinner sits above the list rather than replacing it, so results
                        // from the previous scan stay visible while a new scan runs.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 32.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // Indeterminate spinner; it disappears when the receiver sets
                            // isScanning to false on either broadcast outcome.
                            CircularProgressIndicator(
                                modifier = Modifier.size(32.dp),
                                color = PrimaryBlue
                            )
                        }
                    }
                    
                    // Built from the list value read on this composition, so each new networks
                    // value produces a new item lambda bound to the new list.
                    val itemContent = WifiItemContent(networks.value, context, wifiManager)
                    LazyColumn() {
                        // LazyColumn calls itemContent with each index from 0 until the list size;
                        // with an empty list no rows are composed.
                        items(networks.value.size, itemContent = itemContent)
                    }
                }
            } else {
                // 权限受限状态的占位图
                PermissionDeniedPlaceholder(onRequestPermission = {
                    // 检查权限状态并适当处理
                    if (PermissionManager.hasUserAgreedPrivacyPolicy(context) &&
                        PermissionManager.shouldRequestPermission(context, PermissionManager.PermissionType.LOCATION)
                    ) {
                        // Same branching as the refresh button, so both entry points reach the
                        // same dialog for the same PermissionManager answers.
                        showPermissionRequest.value = true
                    } else {
                        showPermissionConfirm.value = true
                    }
                })
            }
        }
    }
    
    // 权限请求对话框
    if (showPermissionRequest.value) {
        // Confirm requests fine and coarse location together through the launcher; any granted one
        // counts in the launcher callback.
        PermissionRequestDialog(
            permissionType = PermissionManager.PermissionType.LOCATION,
            onDismiss = {
                showPermissionRequest.value = false
            },
            onConfirm = {
                showPermissionRequest.value = false
                launcher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            },
            onOpenSettings = {
                showPermissionRequest.value = false
                // 显示确认弹窗
                showPermissionConfirm.value = true
            }
        )
    }
    
    // 权限确认弹窗
    if (showPermissionConfirm.value) {
        // Confirm here uses locationPermissionState, which asks only for ACCESS_FINE_LOCATION,
        // unlike the launcher path above.
        PermissionConfirmDialog(
            onConfirm = {
                showPermissionConfirm.value = false
                // 请求权限
                locationPermissionState.launchPermissionRequest()
            },
            onDismiss = {
                showPermissionConfirm.value = false
            }
        )
    }
}

// WiFi扫描结果广播接收器
private class WifiScanReceiver(
    private val wifiManager: WifiManager,
    private val networks: MutableState<List<WifiNetwork>>,
    private val selectedNetwork: MutableState<WifiNetwork?>,
    private val isScanning: MutableState<Boolean>
) : BroadcastReceiver() {
    /**
     * Runs on the main thread for each SCAN_RESULTS_AVAILABLE_ACTION while registered, so writing
     * Compose state here is done on the UI thread.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // EXTRA_RESULTS_UPDATED is true when the scan produced fresh results; false means the
        // manager still holds results from an earlier scan, and the default false covers a missing
        // extra.
        val success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)
        // Both branches publish a list and clear isScanning, so the spinner always stops once a
        // broadcast arrives.
        if (success) {
            // The list is built synchronously from wifiManager.scanResults inside this call before
            // isScanning is cleared.
            scanSuccess(wifiManager, context) { wifiList ->
                networks.value = wifiList
                isScanning.value = false
            }
        } else {
            // A failed update still republishes the cached results, so the screen keeps showing
            // the earlier networks instead of an empty list.
            scanFailure(wifiManager, context) { wifiList ->
                networks.value = wifiList
                isScanning.value = false
            }
        }
    }
}

/**
 * One shortcut tile: a tinted rounded icon box, a bold title and a small subtitle, all centered
 * and clickable as a whole.
 */
@Composable
fun FeatureItem(
    icon: ImageVector,
    title: String,
    subtitle: String,
    onClick: () -> Unit
) {
    // Modifier order matters: clickable comes before padding, so the 4dp margin is part of the
    // touch area, and width applies inside the padding, giving 80 + 4 + 4 = 88dp total width.
    Column(
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(4.dp)
            .width(80.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 图标 - 添加背景和圆角
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(PrimaryBlueLight.copy(alpha = 0.1f)),
            contentAlignment = Alignment.Center
        ) {
            // The title doubles as the icon's content description for accessibility services.
            Icon(
                imageVector = icon,
                contentDescription = title,
                modifier = Modifier.size(24.dp),
                tint = PrimaryBlue
            )
        }
        
        // Spacing between the icon box and the title text.
        Spacer(modifier = Modifier.height(6.dp))
        
        // 标题
        Text(
            text = title,
            color = TextPrimary,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall
        )
        
        // Smaller gap keeps the title and subtitle visually grouped.
        Spacer(modifier = Modifier.height(2.dp))
        
        // 副标题
        Text(
            text = subtitle,
            color = TextSecondary,
            fontSize = 10.sp,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * One row of the network list; the whole row and its trailing button both invoke onConnect, except
 * when the network is already connected.
 */
@Composable
private fun WifiListItem(
    network: WifiNetwork,
    onConnect: () -> Unit
) {
    // The clickable Column wraps both the row and the divider, so taps on the divider area also
    // trigger onConnect.
    Column(
        modifier = Modifier.clickable(onClick = onConnect)
    ) {
        // 搜索到的wifi item
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // WiFi图标
            Icon(
                imageVector = Icons.Filled.Wifi,
                contentDescription = "WiFi",
                modifier = Modifier.size(24.dp),
                tint = if (network.isConnected) PrimaryBlue else TextSecondary
            )
            
            // WiFi信息
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The SSID takes the space left by weight(1f), keeping the trailing button pinned
                // to the end of the row.
                Text(
                    text = network.ssid,
                    color = TextPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal
                )
                
                // 锁定图标
                if (network.isSecured) {
                    // Size is applied before padding, so the 6dp start padding is taken from
                    // inside the 14dp box and the lock glyph is drawn smaller than 14dp wide.
                    Icon(
                        imageVector = Icons.Filled.Lock,
                        contentDescription = "Secured",
                        modifier = Modifier
                            .size(14.dp)
                            .padding(start = 6.dp),
                        tint = TextSecondary
                    )
                }
            }
            
            // 连接按钮
            if (network.isConnected) {
                // Connected networks get a disabled button with green border and
                // disabledContentColor, since a disabled button otherwise takes the default
                // disabled colors.
                OutlinedButton(
                    onClick = {},
                    shape = RoundedCornerShape(50),
                    border = BorderStroke(1.dp, SuccessGreen),
                    colors = ButtonDefaults.outlinedButtonColors(
                        disabledContentColor = SuccessGreen
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                    enabled = false
                ) {
                }
            } else {
                // Unconnected networks get an enabled button calling the same onConnect as the row
                // itself.
                OutlinedButton(
                    onClick = onConnect,
                    shape = RoundedCornerShape(50),
                    border = BorderStroke(1.dp, PrimaryBlue),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp)
                ) {
                }
            }
        }
        
        // 分隔线
        Divider(
            modifier = Modifier.padding(start = 56.dp),
            color = DividerColor.copy(alpha = 0.2f)
        )
    }
}

/**
 * Shown instead of the list while location permission is not granted; the button only calls back,
 * and the caller decides which dialog appears.
 */
@Composable
fun PermissionDeniedPlaceholder(onRequestPermission: () -> Unit) {
    // Center arrangement only affects spacing inside this column's own height, since it fills the
    // width but wraps its height.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // 定位失败图片
        Image(
            painter = painterResource(id = R.drawable.locafail),
            contentDescription = "Location Permission Failed",
            modifier = Modifier.size(80.dp)
        )
        
        // Spacing between the failure image and the Wi-Fi-off icon.
        Spacer(modifier = Modifier.height(16.dp))
        
        // 占位图标
        Icon(
            imageVector = Icons.Outlined.WifiOff,
            contentDescription = null,
            modifier = Modifier.size(40.dp),
            tint = TextSecondary
        )
        
        // Spacing between the icon and the explanatory text.
        Spacer(modifier = Modifier.height(10.dp))
        
        // 提示文本
        Text(
            text = "扫描网络，需要您授予位置权限",
            color = TextSecondary,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
        
        // Spacing between the text and the grant button.
        Spacer(modifier = Modifier.height(12.dp))
        
        // 授予权限按钮
        Button(
            onClick = onRequestPermission,
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = PrimaryBlue
            ),
            content = WifiListButtonContents.grantPermissionLabel
        )
    }
}

/**
 * The return value feeds isScanning directly at both call sites, so true means a results broadcast
 * is expected.
 */
private fun startWifiScan(wifiManager: WifiManager, context: Context): Boolean {
    // startScan can return false, for example when the system throttles frequent scan requests. In
    // that case the user gets a toast, no broadcast is guaranteed, and false is returned so the
    // caller does not wait for one.
    val success = wifiManager.startScan()
    if (!success) {
        // 扫描启动失败
        Toast.makeText(context, "扫描失败，请重试", Toast.LENGTH_SHORT).show()
    }
    // True only when the system accepted the scan request.
    return success
}

/**
 * Builds the list from whatever scan results WifiManager currently holds and marks the one
 * matching the current connection, then hands it to onResult rather than returning it.
 */
private fun scanSuccess(wifiManager: WifiManager, context: Context, onResult: (List<WifiNetwork>) -> Unit) {
    // These are the latest cached results; the call does not wait for a new scan.
    val scanResults = wifiManager.scanResults
    val connectedNetwork = wifiManager.connectionInfo
    // WifiInfo reports the SSID wrapped in quotes, for example "\"Home\"", so trimming the quote
    // characters yields Home for comparison with ScanResult.SSID; a null connectionInfo makes
    // connectedSsid null and no row is marked connected.
    val connectedSsid = connectedNetwork?.ssid?.trim('"')
    
    // Entries with an empty SSID are dropped, and distinctBy keeps only the first result per SSID,
    // so several access points sharing one name show as a single row.
    val wifiList = scanResults
        .filter { it.SSID.isNotEmpty() }
        .distinctBy { it.SSID }
        .map { result ->
            WifiNetwork(
                ssid = result.SSID,
                isSecured = SignalType.of(result.capabilities) != SignalType.OPEN,
                signalLevel = WifiManager.calculateSignalLevel(result.level, 5),
                isConnected = (result.SSID == connectedSsid),
                capabilities = result.capabilities
            )
        }
    
    // Called synchronously once per invocation, with an empty list when no results remain after
    // filtering.
    onResult(wifiList)
}

/**
 * Shares the success path so that both broadcast outcomes produce a list built the same way.
 */
private fun scanFailure(wifiManager: WifiManager, context: Context, onResult: (List<WifiNetwork>) -> Unit) {
    // 即使扫描失败，也返回当前结果
    scanSuccess(wifiManager, context, onResult)
}

/**
 * Only shows a toast naming the SSID; the context and network are its only inputs used.
 */
private fun showConnectToast(context: Context, wifiManager: WifiManager, network: WifiNetwork) {
    // 仅提示，不执行实际连接
    Toast.makeText(context, "连接到 ${network.ssid}", Toast.LENGTH_SHORT).show()
}

/**
 * Plain confirm dialog used when the explanatory request dialog is skipped or hands off through
 * onOpenSettings.
 */
@Composable
fun PermissionConfirmDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Back press or a tap outside the dialog calls onDismiss, which the screen uses to clear its
    // visibility flag.
    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = SurfaceWhite
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = 8.dp
            )
        ) {
            // Both callbacks are passed through unchanged, so the content's buttons close the
            // dialog through the caller's state flag.
            PermissionConfirmDialogContent(onDismiss = onDismiss, onConfirm = onConfirm)
        }
    }
}
