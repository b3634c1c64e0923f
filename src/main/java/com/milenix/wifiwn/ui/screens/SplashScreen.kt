/*
 * Shows the launch screen: a logo and slogan scale and fade in, a progress bar fills over a random
 * 3 to 5 seconds, and then onSplashComplete is called. On a launch where the "user_agreed" flag in
 * the "wifi_app_prefs" preferences is not yet true, a modal terms card appears first. The
 * LaunchedEffect coroutine polls the two dialog flags until the user has chosen, and only then
 * runs the bar. The button handlers and the coroutine share plain Compose state: the dialog flags
 * and isUserInteracting. The buttons steer the timeline only by flipping those flags. Agreeing
 * writes the flag and starts AdManager, so later launches go straight to the bar, while choosing
 * exit finishes the host activity.
 */
package com.milenix.wifiwn.ui.screens

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.edit
import androidx.navigation.NavController
import com.milenix.wifiwn.R
import com.milenix.wifiwn.ui.theme.DividerColor
import com.milenix.wifiwn.ui.theme.GradientEnd
import com.milenix.wifiwn.ui.theme.GradientStart
import com.milenix.wifiwn.ui.theme.PrimaryBlue
import com.milenix.wifiwn.ui.theme.PrimaryBlueLight
import com.milenix.wifiwn.ui.theme.SurfaceWhite
import com.milenix.wifiwn.ui.theme.TextSecondary
import kotlinx.coroutines.delay

/**
 * navController is used only to open the agreement pages from the cards. onSplashComplete is
 * called once, at the end of the timeline run by the LaunchedEffect below.
 */
@Composable
fun SplashScreen(navController: NavController, onSplashComplete: () -> Unit) {
    // Starts false so the first frame renders the logo at half size and fully transparent.
    // Flipping it to true is what launches the scale and alpha animations.
    var startAnimation by remember { mutableStateOf(false) }
    // Holds a fraction from 0 to 1 that feeds both the progress bar and the status text. Only the
    // effect coroutine writes it.
    var progress by remember { mutableStateOf(0f) }
    // Saveable, so coming back from an agreement page shows the card that opened it.
    val agreementDialogState = rememberSaveable { mutableStateOf(false) }
    var showUserAgreementDialog by agreementDialogState
    // While true, the progress loop skips its writes. It is set when the terms card opens and
    // cleared by either agree button.
    val userInteractingState = rememberSaveable { mutableStateOf(false) }
    var isUserInteracting by userInteractingState
    val cancelConfirmDialogState = rememberSaveable { mutableStateOf(false) }
    var showCancelConfirmDialog by cancelConfirmDialogState
    val userAgreedState = remember { mutableStateOf(false) }

    val context = LocalContext.current
    // Wrapped in remember so the preferences lookup happens once for as long as this composable
    // stays in composition, not on every recomposition.
    val prefs: SharedPreferences = remember {
        context.getSharedPreferences("wifi_app_prefs", Context.MODE_PRIVATE)
    }
    // Read once, on the first composition, and then frozen. The agree buttons change the stored
    // flag but not this value. As a result, on the launch where the user agrees, only the first
    // branch of the effect runs and the second one does not run as well.
    val hasAgreedBefore = remember { prefs.getBoolean("user_agreed", false) }


    // 呼吸动画...
    val infiniteTransition = rememberInfiniteTransition(label = "breathing_effect")
    // Runs for as long as the screen is shown, moving between 1.0 and 1.05. Each direction takes
    // 500 ms, so a full pulse lasts about one second. Both "同意并继续" buttons read this value.
    val breathingScale = infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.05f, // 缩放到105%
        animationSpec = infiniteRepeatable(
            animation = tween(500, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "breathing_scale"
    )

    // The constant key starts the effect once, when the screen enters composition. Recompositions
    // caused by each progress update do not restart it. If the screen leaves composition, the
    // coroutine is cancelled and onSplashComplete is never reached.
    LaunchedEffect(key1 = true) {
        // Set before the first delay so the logo and text animations run during the opening pause.
        startAnimation = true


        // 1. 先等待 0.5 秒
        delay(500)

        // First-launch timeline: 0.5 s, then 2 s, then the card. The wait for the user has no time
        // limit. After it, the bar runs for 3 to 5 s, followed by the final 0.5 s pause.
        if(!hasAgreedBefore){
            // 2. 再等待 2 秒停顿
            delay(2000)

            // 3. 显示第一张卡片（从协议页返回到确认卡片时不再叠加）
            showUserAgreementDialog = !showCancelConfirmDialog
            // Set before the polling loop starts, so the flag is already true while either dialog
            // is on screen.
            isUserInteracting = true

            // 等待两个对话框都关闭
            while(showUserAgreementDialog || showCancelConfirmDialog){
                // Checks every 100 ms. The Cancel handler clears the first flag and sets the
                // second inside one click callback, on the same main thread this coroutine resumes
                // on. So the loop never sees both flags false in between. The wait ends only
                // through one of the two agree buttons, because Exit finishes the activity
                // instead.
                delay(100)
            }

            //用户交互完成，继续加载进度条
            isUserInteracting = false

            //随机 3-5 秒作为进度条总时长
            val totalSplashDuration = (3000..5000).random().toLong()
            // The step sets both the update rate and the resolution of the bar. A 4000 ms total
            // gives 81 updates.
            val stepTime = 50L // 每50毫秒更新一次进度，用于线性增长

            // The loop includes both ends. For a total of 3000, i runs 0, 50, …, 3000: that is 61
            // passes, the last progress is exactly 1.0, and the loop takes about 3.05 s. For a
            // total of 3030, the last i is 3000, so progress stops near 0.990. The bar ends just
            // short of full, but the text already shows the final message.
            for (i in 0L..totalSplashDuration step stepTime) {
                // Progress is written only while no dialog interaction is marked. Skipped passes
                // still spend their delay, so the total loop time does not change.
                if(!isUserInteracting){
                    progress = i.toFloat() / totalSplashDuration
                }

                delay(stepTime)
            }
        }

        // Returning-user path: no dialog appears, and the bar starts right after the 0.5 s opening
        // pause.
        if (hasAgreedBefore){
            //随机一个在 3-5 秒之间的毫秒数作为总时长
            val totalSplashDuration = (3000..5000).random().toLong()
            val stepTime = 50L // 每50毫秒更新一次进度，用于线性增长

            for (i in 0L..totalSplashDuration step stepTime) {
                // Same linear mapping as the first-launch loop. For example, i = 1500 of a 3000
                // total gives 0.5.
                progress = i.toFloat() / totalSplashDuration
                delay(stepTime)
            }
        }

        // Leaves the last bar value and the "加载完成" text on screen briefly before handing control
        // back.
        delay(500)
        // Reached exactly once per run of the effect, after whichever branch ran. What happens
        // next is up to the caller.
        onSplashComplete()
    }

    // LOGO 动画
    val scale by animateFloatAsState(
        targetValue = if (startAnimation) 1f else 0.5f,
        animationSpec = tween(
            durationMillis = 1000,
            easing = EaseOut
        ),
        label = "scale"
    )

    // 文字和进度条动画 (800ms)
    val alpha by animateFloatAsState(
        targetValue = if (startAnimation) 1f else 0f,
        animationSpec = tween(
            durationMillis = 800,
            easing = EaseInOut
        ),
        label = "alpha"
    )


    // --- UI 布局 ---
    val backgroundColor = Brush.verticalGradient(
        colors = listOf(GradientStart, GradientEnd)
    )

    val loadingBackgroundColor = Brush.verticalGradient(
        colors = listOf(
            PrimaryBlueLight,
            SurfaceWhite
        )
    )

    // Both columns are stacked in one full-screen box: one is centred and one is anchored near the
    // bottom. The dialogs below open in their own windows above this box.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
    ) {
        // 主要内容区域 - LOGO、App名称、广告语居中显示
        Column(
            modifier = Modifier
                .align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // LOGO - 1000ms 动画
            Image(
                painter = painterResource(id = R.drawable.wifi_logo),
                contentDescription = "WiFi Logo",
                modifier = Modifier
                    .size(144.dp)
                    .scale(scale)
                    .alpha(alpha)
            )

            // 广告语和分割线
            Spacer(modifier = Modifier.height(24.dp))

            // 广告语 - 800ms 动画
            Text(
                text = "免费 安全 专业",
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineMedium,
                color = Color.White,
                modifier = Modifier.alpha(alpha)
            )

            // 分割线
            Spacer(modifier = Modifier.height(8.dp))
            // A 200 by 2 dp bar serves as the divider between the slogan and the app name.
            Box(
                modifier = Modifier
                    .width(200.dp)
                    .height(2.dp)
                    .background(Color.Gray.copy(alpha = 0.6f))
                    .alpha(alpha)
            )

            Spacer(modifier = Modifier.height(8.dp))

            // 应用名称 - 800ms 动画
            Text(
                text = "WiFi万能免速连",
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.titleLarge,
                color = Color.White,
                modifier = Modifier.alpha(alpha)
            )
        }

        // 底部进度条和状态文本
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 80.dp)
                .alpha(alpha),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // 进度条
            LinearProgressIndicator(
                progress = progress,
                modifier = Modifier
                    .width(280.dp)
                    .height(8.dp),
                color = PrimaryBlue,
                trackColor = DividerColor
            )

            Spacer(modifier = Modifier.height(16.dp))

            // 状态文本 - 根据进度变化的提示词
            val statusText = when {
                // The thresholds are checked in order, and the first match wins. For example,
                // progress 0.45 fails the first check and passes the second, so it shows
                // "正在加载网络信息...". Any value of 0.9 or more, including a bar that stops just short
                // of 1, shows "加载完成".
                progress < 0.3f -> "正在初始化..."
                progress < 0.6f -> "正在加载网络信息..."
                progress < 0.9f -> "正在准备界面..."
                else -> "加载完成"
            }

            Text(
                text = statusText,
                fontSize = 14.sp,
                style = MaterialTheme.typography.bodyMedium,
                color = Color.White.copy(alpha = 0.8f)
            )
        }
    }

    // The empty onDismissRequest, together with both dismiss options turned off, means the back
    // key and taps outside do nothing. Only the buttons can clear showUserAgreementDialog.
    if (showUserAgreementDialog) {
        Dialog(
            onDismissRequest = {}, // 禁止点击外部关闭
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            )
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = SurfaceWhite),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    UserAgreementDialogContent(
                        navController = navController,
                        context = context,
                        sharedPreferences = prefs,
                        scale = breathingScale,
                        showUserAgreementDialog = agreementDialogState,
                        userAgreed = userAgreedState,
                        isPaused = userInteractingState,
                        showCancelConfirmDialog = cancelConfirmDialogState,
                    )
                }
            }
        }
    }
    // The confirm dialog follows the same rule as the terms card: it cannot be dismissed by back
    // or by an outside tap. Only its two buttons close it.
    if (showCancelConfirmDialog) {
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
        ) {
            Card(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = SurfaceWhite),
                elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
            ) {
                CancelConfirmDialogContent(
                    navController = navController,
                    context = context,
                    sharedPreferences = prefs,
                    scale = breathingScale,
                    showCancelConfirmDialog = cancelConfirmDialogState,
                    userAgreed = userAgreedState,
                    isPaused = userInteractingState,
                )
            }
        }
    }
}
