/*
 * Shows a Wi-Fi device discovery screen. It reads the local host name and network details, then
 * probes every address of the phone's /24 subnet at once and lists the devices it finds. Two
 * LaunchedEffects drive the screen. The one keyed on Unit fills localHostName and networkInfo
 * once. The one keyed on refreshCount runs scanDevices on the IO dispatcher, stores the result in
 * devices and sets isScanning around the scan. The radar view shows until the first scan ends;
 * after that the screen shows a header with a refresh button, a network card and the device list.
 */
package com.milenix.wifiwn.ui.screens

import android.content.Context
import android.net.wifi.WifiManager
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.milenix.wifiwn.ui.theme.BackgroundWhite
import com.milenix.wifiwn.ui.theme.PrimaryBlue
import com.milenix.wifiwn.ui.theme.SurfaceWhite
import com.milenix.wifiwn.ui.theme.TextPrimary
import com.milenix.wifiwn.ui.theme.TextSecondary
import java.net.InetAddress
import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Composable
fun LeakDetectionScreen(controller: NavController? = null) {
    val context = LocalContext.current
    // Replaced as a whole after each scan, and set to an empty list if the scan throws.
    var devices by remember { mutableStateOf(listOf<LeakDevice>()) }
    var isScanning by remember { mutableStateOf(false) }
    // Set to false in the finally block after the first scan, even if that scan fails. Nothing
    // sets it back to true, so the radar view appears only once per composition.
    var isInitialScan by remember { mutableStateOf(true) }
    var localHostName by remember { mutableStateOf<String?>(null) }
    // Only a change in this value matters: each increment restarts the LaunchedEffect keyed on it.
    var refreshCount by remember { mutableStateOf(0) } // 用于触发重新扫描
    // Holds a default NetworkInfo() until the first effect assigns the detected value, so the card
    // can show defaults briefly.
    var networkInfo by remember { mutableStateOf(NetworkInfo()) }
    
    // 获取本机主机名和网络信息
    LaunchedEffect(Unit) {
        // Both lookups below may block, so each runs inside withContext(Dispatchers.IO) rather
        // than on the main thread.
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        localHostName = withContext(Dispatchers.IO) {
            try {
                val inet = InetAddress.getLocalHost()
                // An empty canonical name falls back to hostName, and a null hostName falls back
                // to "localhost". Any exception also gives "localhost".
                inet.canonicalHostName.ifEmpty { inet.hostName ?: "localhost" }
            } catch (e: Exception) {
                "localhost"
            }
        }
        
        // 获取网络信息
        networkInfo = withContext(Dispatchers.IO) {
            detectNetworkInfo(wifiManager)
        }
    }

    // Returns an empty list when Wi-Fi is off or no address is assigned. In every other case the
    // result holds at least the phone's own entry.
    suspend fun scanDevices(context: Context): List<LeakDevice> = coroutineScope {
        val appContext = context.applicationContext
        val wifiManager = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        
        // 1. 基础检查
        if (!wifiManager.isWifiEnabled) return@coroutineScope emptyList<LeakDevice>()
        // An ipAddress of 0 means no address is assigned. Without this check the prefix would
        // become "0.0.0" and the scan would probe meaningless hosts.
        if (wifiManager.connectionInfo == null || wifiManager.connectionInfo.ipAddress == 0) 
            return@coroutineScope emptyList<LeakDevice>()

        // 2. 获取网络前缀和主机信息
        val ipAddress = wifiManager.connectionInfo.ipAddress
        val ip = String.format(
            Locale.ROOT,
            "%d.%d.%d.%d",
            (ipAddress and 0xff), (ipAddress shr 8 and 0xff), 
            (ipAddress shr 16 and 0xff), (ipAddress shr 24 and 0xff)
        )
        val prefix = ip.substringBeforeLast(".")

        // 3. 动态网关识别 (候选地址中第一个可达的)
        val gateway = try {
            val potentialGateways = listOf("$prefix.1", "$prefix.254", "$prefix.100")
            potentialGateways.firstOrNull { 
                try { InetAddress.getByName(it).isReachable(100) } catch (_: Exception) { false }
            } ?: "$prefix.1"
        } catch (_: Exception) { "$prefix.1" }

        // 4. 极速并发扫描 (协程模型)
        val range = 1..254
        // The gateway is always .1, .254 or .100, all inside 1..254, so exactly 253 hosts remain.
        // The phone's own address is among them.
        val hostsToScan = range
            .filter { "$prefix.$it" != gateway && "$prefix.$it" != "$prefix.255" }

        // All 253 jobs start at once as children of coroutineScope and run on the caller's
        // dispatcher, which is IO at the call site. A null result from scanLeakDeviceJob means
        // nothing was found at that host, and filterNotNull drops it.
        val jobs = hostsToScan.map { hostNumber ->
            async { scanLeakDeviceJob(prefix, hostNumber, ip, gateway) }
        }

        return@coroutineScope try {
            // If any job throws, awaitAll throws as well, and control moves to the catch below.
            val results = jobs.awaitAll().filterNotNull()

            // 确保本机设备在列表中
            val hasSelf = results.any { it.ip == ip }
            // If no scanned entry has the phone's IP, one is appended at the end with the name
            // "本机设备". LeakDeviceItem recognises that name and shows the local badge.
            if (!hasSelf) {
                results + LeakDevice(ip, "本机设备", "在线")
            } else {
                results
            }
        } catch (e: Exception) {
            // 即使扫描失败，至少显示本机设备
            listOf(LeakDevice(ip, "本机设备", "在线"))
        }
    }

    // 当 refreshCount 变化时自动重新扫描
    LaunchedEffect(refreshCount) {
        try {
            isScanning = true
            // The delay runs only on the first scan, so the radar stays visible for at least 4 s
            // plus the scan time. Refreshes start scanning at once.
            if (isInitialScan) delay(4000) // 初始扫描先展示动画
            // While this runs, isScanning is true. That disables the refresh button and replaces
            // the list with the spinner.
            devices = withContext(Dispatchers.IO) {
                scanDevices(context)
            }
        } catch (e: Exception) {
            devices = emptyList()
        } finally {
            isScanning = false
            // Runs on success and on failure alike, so the screen always leaves the radar view and
            // re-enables refresh.
            if (isInitialScan) isInitialScan = false
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BackgroundWhite)
            .padding(top = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Top Bar with Back Button
        BackTitleRow("蹭网检测", controller)
        
        if (isInitialScan) {
            // 初始扫描页面 - 雷达动画
            Spacer(modifier = Modifier.weight(0.3f))
            
            // 雷达/钥匙主体动画
            RadarAnimation()
            
            Spacer(modifier = Modifier.height(32.dp))
            
            // 提示文字
            Text("正在发现设备...", color = TextSecondary, fontSize = 16.sp)
            
            Spacer(modifier = Modifier.weight(1f))
        } else {
            // 列表页面 - 刷新图标旋转动画
            val infiniteTransition = rememberInfiniteTransition(label = "refresh_rotation")
            // The header icon uses this rotation only while isScanning is true; otherwise it stays
            // at 0°. It makes one linear turn every 1000 ms.
            val rotation by infiniteTransition.animateFloat(
                initialValue = 0f,
                targetValue = 360f,
                animationSpec = infiniteRepeatable(
                    animation = tween(1000, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart
                ),
                label = "refresh_rotation"
            )
            
            // 顶部标题和刷新按钮
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The count includes the phone's own entry that scanDevices appends.
                Text(
                    "发现 ${devices.size} 台设备连接此 Wi-Fi", 
                    color = TextSecondary, 
                    fontSize = 16.sp
                )
                
                IconButton(
                    onClick = { 
                        if (!isScanning) {
                            // Together with enabled = !isScanning, this guard stops a second scan
                            // from starting while one is running.
                            refreshCount++ // 仅增加计数，由 LaunchedEffect 处理
                        }
                    }, 
                    enabled = !isScanning
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Refresh, 
                        contentDescription = "刷新",
                        tint = PrimaryBlue,
                        modifier = Modifier
                            .size(24.dp)
                            .rotate(if (isScanning) rotation else 0f)
                    )
                }
            }
            
            // Network Info Card
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 16.dp),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = SurfaceWhite),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                NetworkInfoCardContent(networkInfo = networkInfo, devices = devices)
            }
            
            Box(modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = 24.dp)
            ) {
                // During a refresh the spinner hides the previous device list until the new result
                // arrives.
                if (isScanning) {
                    // 显示扫描状态
                    val infiniteTransition = rememberInfiniteTransition(label = "scanning_rotation")
                    val rotation by infiniteTransition.animateFloat(
                        initialValue = 0f,
                        targetValue = 360f,
                        animationSpec = infiniteRepeatable(
                            animation = tween(1000, easing = LinearEasing),
                            repeatMode = RepeatMode.Restart
                        ),
                        label = "scanning_rotation"
                    )
                    
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.Refresh, 
                            contentDescription = "扫描中",
                            tint = PrimaryBlue,
                            modifier = Modifier
                                .size(48.dp)
                                .rotate(rotation)
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        Text("正在扫描网络设备...", color = TextSecondary, fontSize = 16.sp)
                    }
                } else if (devices.isEmpty()) {
                    // Shown when scanDevices returned nothing (Wi-Fi off or no address) or when
                    // the scan threw.
                    Text(
                        "未发现设备", 
                        color = TextSecondary, 
                        modifier = Modifier.align(Alignment.Center)
                    )
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        items(devices) { device ->
                            LeakDeviceItem(device, localHostName)
                        }
                    }
                }
            }
            
            Spacer(modifier = Modifier.height(40.dp))
        }
    }
}

/** 网络信息卡片内容：本机 IP、网关与发现的设备数。 */
@Composable
private fun NetworkInfoCardContent(networkInfo: NetworkInfo, devices: List<LeakDevice>) {
    // The device count comes from the list size, not from networkInfo, so it matches the header
    // text.
    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("本机IP：${networkInfo.localIp}", color = TextPrimary, fontSize = 15.sp)
        Text("网关：${networkInfo.gatewayIp}", color = TextPrimary, fontSize = 15.sp)
        Text("设备数量：${devices.size}", color = TextPrimary, fontSize = 15.sp)
    }
}

/**
 * Stacks three layers in a 280 dp box: a static grid canvas, a rotating sweep canvas and a key
 * icon on top.
 */
@Composable
private fun RadarAnimation(modifier: Modifier = Modifier) {
    val infiniteTransition = rememberInfiniteTransition(label = "radar_transition")
    // Makes one linear turn every 3000 ms and drives the rotate modifier of the second canvas.
    // That canvas draws a 90° pie slice from 0° to 90°, which covers stops 0 to 0.25 of the sweep
    // gradient. The slice therefore fades from transparent at 0° to translucent green at 90°, and
    // its bright edge leads the clockwise rotation.
    val angle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(3000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "radar_rotation"
    )

    Box(
        modifier = modifier.size(280.dp),
        contentAlignment = Alignment.Center
    ) {
        // 绘制静态网格/同心圆
        Canvas(modifier = Modifier.fillMaxSize()) {
            // At the box's 280 dp size the radius is 140 dp, so the four rings below sit at 35,
            // 70, 105 and 140 dp.
            val radius = size.minDimension / 2

            val strokeWidth = 2.dp.toPx()
            // Semi-transparent white lines are drawn for the grid.
            val color = Color.White.copy(alpha = 0.2f)

            // 绘制同心圆
            for (i in 1..4) {
                drawCircle(
                    color = color,
                    radius = radius * i / 4,
                    style = Stroke(width = strokeWidth)
                )
            }

            // 绘制放射线
            for (i in 0..3) {
                // i*45 gives rays at 0°, 45°, 90° and 135°, measured clockwise from the positive
                // x-axis because screen y grows downward. Each ray runs from the centre to the
                // outer ring on one side only.
                val angleRad = Math.toRadians(i * 45.0)
                drawLine(
                    color = color,
                    start = center,
                    end = Offset(
                        x = center.x + cos(angleRad).toFloat() * radius,
                        y = center.y + sin(angleRad).toFloat() * radius
                    ),
                    strokeWidth = strokeWidth
                )
            }
        }

        // 绘制旋转扫描光晕（扇形）
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .rotate(angle)
        ) {
            // 绘制扇形渐变来模拟雷达扫描效果
            drawArc(
                brush = Brush.sweepGradient(
                    0f to Color.Transparent,
                    0.25f to Color(0x664CAF50),
                    1f to Color.Transparent
                ),
                startAngle = 0f,
                sweepAngle = 90f,
                useCenter = true
            )
            // 简单点，上面画了一个四分之一扇形，整体旋转就是雷达动画
        }

        // 中心钥匙图标
        Box(
            modifier = Modifier
                .size(80.dp)
                .background(Color(0x333EC6FF), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // A 60 dp disc sits inside an 80 dp halo, so a 10 dp ring of the fainter colour shows
            // around it.
            Box(
                modifier = Modifier
                    .size(60.dp)
                    .background(Color(0x803EC6FF), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Outlined.Key, 
                    contentDescription = "Scanning", 
                    tint = Color.White, 
                    modifier = Modifier.size(40.dp)
                )
            }
        }
    }
}

/**
 * Shows one device as a card with an icon, name and IP. A "本机" badge is added when the device is
 * judged to be this phone.
 */
@Composable
fun LeakDeviceItem(device: LeakDevice, localHostName: String? = null) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = SurfaceWhite),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier.padding(20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Devices, contentDescription = null, tint = PrimaryBlue, modifier = Modifier.size(32.dp))
                Spacer(modifier = Modifier.width(16.dp))
                Column(horizontalAlignment = Alignment.Start) {
                    Text(device.name, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text(device.ip, color = TextSecondary, fontSize = 14.sp)
                }
            }
            
            // 检查是否为本机：检查名称是否为"本机设备"、"localhost"或与当前设备名称匹配
            val isLocal = device.name == "本机设备" || 
                         device.name == "localhost" || 
                         device.name == localHostName
            // The device counts as local if its name is "本机设备" (the name scanDevices gives the
            // appended entry), "localhost", or equal to localHostName. A null localHostName never
            // matches, because device.name is a non-null String.
            if (isLocal) {
                Box(
                    modifier = Modifier
                        .background(PrimaryBlue, RoundedCornerShape(6.dp))
                        .padding(horizontal = 10.dp, vertical = 6.dp)
                ) {
                    // Only the badge depends on isLocal; the rest of the card is the same for
                    // every device.
                    Text("本机", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                }
            }
        }
    }
}
