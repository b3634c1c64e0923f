/*
 * Runs a timed download speed test and shows it as a three-screen Compose flow driven by a
 * TestState value: READY shows ReadyUI with a zeroed gauge, TESTING shows TestingUI fed by live
 * speed, progress and step values, and COMPLETE shows CompleteUI with the final speed and a check
 * animation. SpeedTestScreen owns all the mutable state, and two LaunchedEffect blocks keyed on
 * the state do the work: one runs the download when the state turns TESTING, the other animates a
 * 0-to-1 value when it turns COMPLETE. SpeedGauge draws a dial whose needle angle is a log-scaled
 * map of speed and is shared by the ready and testing screens. The R.drawable extension properties
 * add icon names that all resolve to one existing drawable.
 */
package com.milenix.wifiwn.ui.screens

import android.graphics.Paint
import android.util.Log
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Headphones
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material.icons.outlined.VideogameAsset
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.milenix.wifiwn.ui.theme.ErrorRed
import com.milenix.wifiwn.ui.theme.GradientEnd
import com.milenix.wifiwn.ui.theme.GradientStart
import com.milenix.wifiwn.ui.theme.PrimaryBlue
import com.milenix.wifiwn.ui.theme.SuccessGreen
import com.milenix.wifiwn.ui.theme.WarningOrange
import java.net.URL
import kotlin.math.cos
import kotlin.math.log10
import kotlin.math.sin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

// 添加资源文件引用
val com.milenix.wifiwn.R.drawable.ic_chat: Int
    get() = com.milenix.wifiwn.R.drawable.ic_security_shield

/**
 * Like the other ic_ properties around it, this getter returns the id of ic_security_shield, so
 * any painter built from it shows that same image.
 */
val com.milenix.wifiwn.R.drawable.ic_globe: Int
    get() = com.milenix.wifiwn.R.drawable.ic_security_shield

val com.milenix.wifiwn.R.drawable.ic_headphone: Int
    get() = com.milenix.wifiwn.R.drawable.ic_security_shield

val com.milenix.wifiwn.R.drawable.ic_gamepad: Int
    get() = com.milenix.wifiwn.R.drawable.ic_security_shield

val com.milenix.wifiwn.R.drawable.ic_video: Int
    get() = com.milenix.wifiwn.R.drawable.ic_security_shield

/**
 * Thin wrapper over painterResource, so it may only be called from inside a composable.
 */
@Composable
fun getIconPainter(resourceId: Int): Painter {
    return painterResource(id = resourceId)
}

/**
 * Every piece of test state is held here with remember, so values survive recomposition but are
 * lost when the screen leaves composition. The back arrow in the top bar resets the state to READY
 * rather than navigating.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SpeedTestScreen(navController: NavController) {
    // Single source of truth for which UI branch renders. Both LaunchedEffects below are keyed on
    // it, so every change cancels whatever effect was running and starts both afresh.
    val testState = remember { mutableStateOf(TestState.READY) }
    // Live MB/s value, written after each read during the download. When the loop ends it is
    // copied into finalDownloadSpeed.
    val currentSpeed = remember { mutableStateOf(0f) }
    val finalDownloadSpeed = remember { mutableStateOf(0f) }
    // Fraction 0..1 for the progress bar. It is set to 0.1 and 0.2 after the two staged pauses,
    // then moves from 0.2 to 1.0 across the download window.
    val testProgress = remember { mutableStateOf(0f) }
    // Step number 1 to 4 of the staged test, passed to TestingUI.
    val testStep = remember { mutableStateOf(0) }
    // Drives the completion animation from 0 to 1. CompleteUI reads its value each frame, both as
    // the check icon scale and as the target of its circle and burst animations.
    val checkAnimatable = remember { Animatable(0f) }

    // 完成动画
    LaunchedEffect(testState.value) {
        // Only COMPLETE starts the animation; in other states this effect does nothing. animateTo
        // suspends for the full 1000 ms tween.
        if (testState.value == TestState.COMPLETE) {
            Log.d("SpeedTest", "Starting completion animation")
            // Restarts from 0, so a repeat test plays the animation again.
            checkAnimatable.snapTo(0f)
            checkAnimatable.animateTo(
                targetValue = 1f,
                animationSpec = tween(1000, easing = FastOutSlowInEasing)
            )
        }
    }

    // 测速逻辑
    LaunchedEffect(testState.value) {
        // The whole test runs inside this effect's coroutine, so leaving TESTING (for example
        // through the back arrow) cancels it at its next suspension point.
        if (testState.value == TestState.TESTING) {
            Log.d("SpeedTest", "Starting speed test")
            try {
                // 初始化状态
                testProgress.value = 0f
                // Clearing the previous run's values keeps a repeat test from starting with stale
                // speed or progress.
                currentSpeed.value = 0f
                finalDownloadSpeed.value = 0f
                testStep.value = 1
                
                // 步骤1: 准备测试环境
                Log.d("SpeedTest", "Step 1: 检测环境")
                // The first two steps are fixed 800 ms pauses with no network work. They only
                // advance progress to 0.1 and 0.2 and move the step counter on.
                delay(800)
                testProgress.value = 0.1f
                testStep.value = 2
                
                // 步骤2: 开启测速
                Log.d("SpeedTest", "Step 2: 开启测速")
                delay(800)
                testProgress.value = 0.2f
                testStep.value = 3
                
                // 步骤3: 执行速度测试
                Log.d("SpeedTest", "Step 3: 智能测速中")
                val url = URL("http://speedtest.example/100MB.bin")
                // 512 KiB read buffer. Each read returns at most this many bytes, so a slow stream
                // yields many small reads and many speed updates.
                val buffer = ByteArray(1024 * 512)
                var totalBytesRead = 0L
                // Download window in milliseconds. The loop stops after this time or at end of
                // stream, whichever comes first.
                val testDuration = 5000L

                Log.d("SpeedTest", "Starting network test")
                // Blocking stream I/O is moved to the IO dispatcher so the main thread is not held
                // while reading.
                withContext(Dispatchers.IO) {
                    // 在限定时间内下载并计算实时速度(MB/s)
                    val startTime = System.currentTimeMillis()
                    // use closes the stream on normal exit and also when a read throws; an
                    // exception then reaches the catch below. A connect or read that stalls
                    // longer than the window fails the test instead of blocking it.
                    url.openConnection().apply {
                        connectTimeout = testDuration.toInt()
                        readTimeout = testDuration.toInt()
                    }.getInputStream().use { input ->
                        // Leaving TESTING cancels this coroutine, and the loop then stops reading.
                        while (isActive && System.currentTimeMillis() - startTime < testDuration) {
                            val bytesRead = input.read(buffer)
                            // -1 means the whole body arrived before the window closed. The speed
                            // computed after the last read stands as the result.
                            if (bytesRead == -1) break
                            totalBytesRead += bytesRead
                            // The 1 ms floor keeps the division below from dividing by zero when
                            // the first read returns in the same millisecond as startTime.
                            val elapsed = (System.currentTimeMillis() - startTime).coerceAtLeast(1L)
                            // Average rate since start, in MiB per second. For example, 10,485,760
                            // bytes after 2000 ms gives 10 / 2 = 5.
                            currentSpeed.value = totalBytesRead / 1024f / 1024f / (elapsed / 1000f)
                            // Maps elapsed time onto the last 80% of the bar. For example, 2500 ms
                            // gives 0.2 + 0.8 * 0.5 = 0.6; the value is capped at 1 if a read
                            // overruns the window.
                            testProgress.value = (0.2f + 0.8f * elapsed / testDuration).coerceAtMost(1f)
                        }
                    }
                }

                // 步骤4: 完成测试
                finalDownloadSpeed.value = currentSpeed.value
                // Forces a full bar even when the stream ended early and progress stopped short.
                testProgress.value = 1.0f
                testStep.value = 4
                Log.d("SpeedTest", "Step 4: 完成, final speed: ${finalDownloadSpeed.value}")
                
                // Keeps step 4 and the full bar on screen for one second before switching to
                // COMPLETE, which starts the completion effect.
                delay(1000)
                testState.value = TestState.COMPLETE
                Log.d("SpeedTest", "Test completed successfully")

            } catch (e: Throwable) {
                // Any failure, such as an unreachable host or a read error, sends the user back to
                // READY with no error shown on screen. The log entry is the only trace.
                Log.e("SpeedTest", "Test failed with error: ${e.message}", e)
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    testState.value = TestState.READY
                }
            }
        }
    }

    Log.d("SpeedTest", "Rendering SpeedTestScreen with state: ${testState.value}")
    // The top bar appears only after a test has started; in READY the gradient fills the whole
    // screen.
    Scaffold(
        topBar = {
            if (testState.value != TestState.READY) {
                TopAppBar(
                    title = { Text("WiFi万能免速连") },
                    navigationIcon = {
                        IconButton(onClick = { testState.value = TestState.READY }) {
                            Icon(
                                imageVector = Icons.Default.ArrowBack,
                                contentDescription = "Back",
                                tint = Color.White
                            )
                        }
                    },

                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.Transparent
                    )
                )
            }
        },
        containerColor = Color.Transparent
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(GradientStart, GradientEnd)
                    )
                )
                .padding(paddingValues)
        ) {
            // Exactly one of the three screens renders, and switching between them depends only on
            // testState.
            when (testState.value) {
                TestState.READY -> {
                    Log.d("SpeedTest", "Rendering ReadyUI")
                    // Setting TESTING here is what launches the speed test effect above.
                    ReadyUI(onStartClick = { 
                        Log.d("SpeedTest", "Start button clicked")
                        testState.value = TestState.TESTING 
                    })
                }
                TestState.TESTING -> {
                    Log.d("SpeedTest", "Rendering TestingUI")
                    // The raw state values are passed in, so this branch recomposes on every speed
                    // or progress write.
                    TestingUI(currentSpeed.value, testProgress.value, testStep.value)
                }
                TestState.COMPLETE -> {
                    Log.d("SpeedTest", "Rendering CompleteUI")
                    // checkAnimatable.value is read during composition, so each animation frame
                    // recomposes CompleteUI with the new 0..1 value.
                    CompleteUI(finalDownloadSpeed.value, checkAnimatable.value)
                }
            }
        }
    }
}

/**
 * Static start screen. The gauge is pinned at speed 0 and the value text is fixed, so nothing here
 * shows a previous result. SpaceBetween pushes the button group to the bottom.
 */
@Composable
fun ReadyUI(onStartClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        // 上半部分：标题和仪表盘
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Spacer(modifier = Modifier.height(60.dp))
            
            Text(
                "网络测速",
                fontSize = 32.sp,
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
            
            Spacer(modifier = Modifier.height(10.dp))
            
            // At speed 0 the gauge's 0.01 minimum puts the needle at about 151 degrees, right at
            // the start of the arc.
            SpeedGauge(0f)
            
            Spacer(modifier = Modifier.height(12.dp))
            
            Text(
                "0MB/s",
                fontSize = 48.sp,
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(modifier = Modifier.height(10.dp))

        // 按钮放在底部
        Button(
            onClick = onStartClick,
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 32.dp),
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.White
            )
        ) {
            Text(
                "加速",
                color = PrimaryBlue,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(modifier = Modifier.height(40.dp))
    }
}

/**
 * Stateless view of the running test; every value comes from SpeedTestScreen.
 */
@Composable
fun TestingUI(speed: Float, progress: Float, step: Int) {
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Spacer(modifier = Modifier.height(80.dp))

        SpeedGauge(speed)
        
        Spacer(modifier = Modifier.height(24.dp))
        
        // 速度数值显示
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom
        ) {
            // Shows one decimal place, formatted with the device's default locale, so the decimal
            // separator may be a comma.
            Text(
                text = String.format("%.1f", speed),
                fontSize = 48.sp,
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
            
            Text(
                text = "MB/s",
                modifier = Modifier.padding(start = 8.dp, bottom = 8.dp),
                color = Color.White.copy(alpha = 0.8f),
                fontSize = 24.sp,
                fontWeight = FontWeight.Normal
            )
        }
        
        Spacer(modifier = Modifier.height(16.dp))
        
        // toInt truncates, so 0.599 shows as 59% and only an exact 1.0 shows 100%.
        Text(
            "网络测速中(${(progress * 100).toInt()}%)...",
            fontSize = 16.sp,
            color = Color.White.copy(alpha = 0.8f)
        )
        
        Spacer(modifier = Modifier.height(8.dp))
        
        // The lambda form of progress is read when the indicator draws.
        LinearProgressIndicator(
            progress = { progress },
            modifier = Modifier
                .fillMaxWidth(0.8f)
                .height(8.dp)
                .clip(RoundedCornerShape(4.dp)),
            color = Color.White,
            trackColor = Color.White.copy(alpha = 0.3f)
        )
    }
}

/**
 * progress is the 0..1 completion value. The circles and bursts chase it through their own tweens,
 * while the check icon scales with it directly, so the icon leads and the circles trail.
 */
@Composable
fun CompleteUI(speed: Float, progress: Float) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // 完成动画
        val scale = animateFloatAsState(
            targetValue = progress,
            animationSpec = tween(500),
            label = "circle scale"
        )
        
        // All layers stack centered in a 180 dp box. Later children draw on top, so the check sits
        // above the inner circle.
        Box(
            modifier = Modifier.size(180.dp),
            contentAlignment = Alignment.Center
        ) {
            // 波纹效果
            for (i in 0..7) {
                // One animation per bar. The loop always runs 8 times, so each remembered
                // animation keeps a stable slot across recompositions. Delays of i * 50 ms stagger
                // the bars, and the last one starts 350 ms after the first.
                val burstScale = animateFloatAsState(
                    targetValue = progress,
                    animationSpec = tween(
                        durationMillis = 500,
                        delayMillis = i * 50,
                        easing = FastOutSlowInEasing
                    ),
                    label = "burst"
                )
                
                // Each bar is rotated i * 45 degrees and offset 80 dp upward. Its height grows
                // toward 30 dp as burstScale reaches 1.
                Box(
                    modifier = Modifier
                        .rotate(i * 45f)
                        .width(6.dp)
                        .height(30.dp * burstScale.value)
                        .offset(y = (-80).dp)
                        .background(
                            Color.White,
                            RoundedCornerShape(50)
                        )
                )
            }
            
            // 外圆
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .scale(scale.value)
                    .background(
                        Color.White.copy(alpha = 0.2f),
                        CircleShape
                    )
            )
            
            // 内圆
            Box(
                modifier = Modifier
                    .fillMaxSize(0.7f)
                    .scale(scale.value)
                    .background(Color.White, CircleShape)
            )
            
            // Scales with the raw progress rather than an animated copy, so it follows
            // checkAnimatable frame by frame.
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = "Complete",
                modifier = Modifier
                    .size(80.dp)
                    .scale(progress),
                tint = PrimaryBlue
            )
        }
        
        Spacer(modifier = Modifier.height(32.dp))
        
        Text(
            "测速完成",
            fontSize = 32.sp,
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
        
        Spacer(modifier = Modifier.height(8.dp))
        
        // Uses the same one-decimal format as the testing screen, applied to the value captured
        // when the download ended.
        Text(
            "当前网速：${"%.1fMB/s".format(speed)}",
            fontSize = 18.sp,
            color = Color.White.copy(alpha = 0.9f)
        )
    }
}

/**
 * Draws the dial in a 300 dp canvas with 32 dp padding, which leaves a 236 dp square whose half
 * width is the arc radius. Angles follow the Canvas convention of 0 at three o'clock increasing
 * clockwise, so the 240-degree arc from 150 to 390 opens at the bottom and passes through the top
 * at 270.
 */
@Composable
fun SpeedGauge(speed: Float) {
    Log.d("SpeedGauge", "Rendering SpeedGauge with speed: $speed")
    
    // Recomputed only when speed changes. The scale is logarithmic over 0..10 MB/s: progress =
    // log10(speed + 1) / log10(11). For example, 1 MB/s gives 0.301 / 1.041 = 0.289, an angle of
    // about 219; anything at or above 10 maps to 390.
    val angle = remember(speed) {
        try {
            // Values below 0.01, negatives included, are raised to 0.01, so the angle never drops
            // below about 151.
            val clampedSpeed = speed.coerceAtLeast(0.01f)
            val maxSpeed = 10f
            val maxLog = log10(1f + maxSpeed)
            val logSpeed = log10(clampedSpeed + 1f)
            val gaugeProgress = (logSpeed / maxLog)
            val calculatedAngle = 150f + (gaugeProgress * 240f)
            // The clamp keeps speeds above 10 MB/s from swinging the needle past the end of the
            // arc.
            val safeAngle = calculatedAngle.coerceIn(150f, 390f)
            Log.d("SpeedGauge", "Calculated angle: $safeAngle for speed: $speed")
            safeAngle
        } catch (e: Exception) {
            Log.e("SpeedGauge", "Error calculating angle: ${e.message}", e)
            150f // 返回默认值
        }
    }
    
    // Springs from the previous angle toward the new one. The 0.5 damping ratio lets the needle
    // overshoot and then settle.
    val animatedAngle = animateFloatAsState(
        targetValue = angle,
        animationSpec = spring(
            dampingRatio = 0.5f,
            stiffness = Spring.StiffnessLow
        ),
        label = "gauge needle"
    )
    
    // Seven labels placed at equal 40-degree steps by index, not by the log scale used for the
    // needle.
    val speedRanges = listOf(
        "0k",
        "64k",
        "128k",
        "256k",
        "512k",
        "1M",
        "10M"
    )
    
    // Five icons placed around the outside of the arc. The list is rebuilt on each composition,
    // but each painter is remembered.
    val iconPainters = listOf(
        rememberVectorPainter(Icons.Outlined.ChatBubbleOutline),
        rememberVectorPainter(Icons.Outlined.Public),
        rememberVectorPainter(Icons.Outlined.Headphones),
        rememberVectorPainter(Icons.Outlined.VideogameAsset),
        rememberVectorPainter(Icons.Outlined.Videocam)
    )
    
    Box(
        contentAlignment = Alignment.Center
    ) {
        Canvas(
            modifier = Modifier
                .size(300.dp)
                .padding(32.dp)
        ) {
            try {
                Log.d("SpeedGauge", "Drawing canvas")
                val centerX = size.width / 2
                val centerY = size.height / 2
                val radius = size.width / 2
                // Stroke widths, label text size and hub radii in this canvas are raw pixels, so
                // they do not scale with screen density, unlike the dp-based icon ring offset.
                val strokeWidth = 15f
                
                // 绘制速度等级渐变弧
                drawArc(
                    brush = Brush.linearGradient(
                        colors = listOf(SuccessGreen, WarningOrange, ErrorRed),
                        start = Offset(0f, 0f),
                        end = Offset(size.width, 0f)
                    ),
                    startAngle = 150f,
                    sweepAngle = 240f,
                    useCenter = false,
                    style = Stroke(width = strokeWidth, cap = StrokeCap.Round)
                )
                
                // 绘制半透明覆盖弧
                drawArc(
                    color = Color.White.copy(alpha = 0.2f),
                    startAngle = 150f,
                    sweepAngle = 240f,
                    useCenter = false,
                    style = Stroke(
                        width = strokeWidth + 2f,
                        cap = StrokeCap.Round
                    )
                )

                // 绘制外环图标
                val iconRadius = radius + 10.dp.toPx()
                // Icons sit 10 dp outside the arc radius at 165 + index / 4 * 210 degrees: 165,
                // 217.5, 270, 322.5 and 375. That spread is narrower than the arc's 150 to 390.
                iconPainters.forEachIndexed { index, painter ->
                    val angle = 165f + (index.toFloat() / (iconPainters.size - 1)) * 210f
                    val iconX = center.x + iconRadius * cos(Math.toRadians(angle.toDouble())).toFloat()
                    val iconY = center.y + iconRadius * sin(Math.toRadians(angle.toDouble())).toFloat()
                    
                    withTransform({
                        // Shifting by half the intrinsic size centres each icon on its computed
                        // point, and the painter then draws at that intrinsic size.
                        translate(iconX - painter.intrinsicSize.width / 2, iconY - painter.intrinsicSize.height / 2)
                    }) {
                        with(painter) {
                            draw(
                                size = painter.intrinsicSize,
                                colorFilter = ColorFilter.tint(Color.White)
                            )
                        }
                    }
                }

                // 绘制刻度标签
                speedRanges.forEachIndexed { index, label ->
                    val angle = 150f + (index.toFloat() / (speedRanges.size - 1)) * 240f
                    // Labels sit 20 px inside the radius at 150, 190, 230, 270, 310, 350 and 390
                    // degrees.
                    val labelX = centerX + (radius - 20f) * cos(Math.toRadians(angle.toDouble())).toFloat()
                    val labelY = centerY + (radius - 20f) * sin(Math.toRadians(angle.toDouble())).toFloat()
                    
                    // drawText on the native canvas takes a platform Paint rather than a Compose
                    // one. CENTER alignment centres the text horizontally on labelX, while labelY
                    // is the text baseline.
                    val paint = Paint().apply {
                        color = Color.White.hashCode()
                        textSize = 32f
                        textAlign = Paint.Align.CENTER
                    }
                    
                    drawContext.canvas.nativeCanvas.drawText(
                        label,
                        labelX,
                        labelY,
                        paint
                    )
                }
                
                // 绘制指针
                withTransform({
                    // The needle is drawn pointing straight down from the center, so rotating by
                    // angle - 90 turns it to the computed angle. For example, 270 becomes a
                    // 180-degree turn that points it up.
                    rotate(
                        degrees = animatedAngle.value - 90f,
                        pivot = center
                    )
                }) {
                    // The long end reaches 2/5 of the height toward the scale, and the short tail
                    // extends 1/5 behind the center.
                    drawLine(
                        color = Color.White,
                        start = center - Offset(0f, size.height / 5),
                        end = center + Offset(0f, size.height / 2.5f),
                        strokeWidth = 6f,
                        cap = StrokeCap.Round
                    )
                }
                
                // 中心点
                drawCircle(
                    color = Color.White,
                    radius = 15f,
                    center = center
                )
                
                // Drawn after the white 15 px disc, this leaves a 5 px white ring around a blue
                // hub over the needle's pivot.
                drawCircle(
                    color = PrimaryBlue,
                    radius = 10f,
                    center = center
                )
                Log.d("SpeedGauge", "Canvas drawing completed successfully")
            } catch (e: Exception) {
                // A drawing error is only logged. Everything from the failing call onward is
                // skipped for that frame.
                Log.e("SpeedGauge", "Error drawing canvas: ${e.message}", e)
            }
        }
    }
}
