/*
 * Renders the prompt shown after the user declines the agreement: a title, an agreement paragraph
 * with two tappable links, an agree button and an exit link. Tapping a link finds the string
 * annotation at the tap offset and navigates to a webView route built from a URL-encoded address
 * and title. The agree button saves the user_agreed flag to the given SharedPreferences, then sets
 * the caller-owned MutableState flags to close the dialog, mark agreement and unpause, and finally
 * calls AdManager.initialize. Exit finishes the host only when the context is an Activity;
 * otherwise the tap does nothing.
 */
package com.milenix.wifiwn.ui.screens

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.milenix.wifiwn.ui.theme.PrimaryBlue
import com.milenix.wifiwn.ui.theme.TextPrimary
import com.milenix.wifiwn.ui.theme.TextSecondary
import com.milenix.wifiwn.utils.AdManager
import java.net.URLEncoder

// 不同意后的确认弹窗内容
@Composable
fun ColumnScope.CancelConfirmDialogContent(
    navController: NavController,
    context: Context,
    sharedPreferences: SharedPreferences,
    scale: State<Float>,
    showCancelConfirmDialog: MutableState<Boolean>,
    userAgreed: MutableState<Boolean>,
    isPaused: MutableState<Boolean>
) {
    // 协议文本构建
    val agreementText = buildAnnotatedString {
        append("需同意")
        // Each link is an annotation tagged URL whose item is a key matched in onTextClick. The
        // annotation and the style are pushed together, so both must be popped after the link
        // text, or they would run on over the text that follows.
        pushStringAnnotation(tag = "URL", annotation = "user_agreement")
        pushStyle(SpanStyle(color = PrimaryBlue, fontWeight = FontWeight.Bold))
        append("《用户协议》")
        pop()
        pop()
        append("和")
        pushStringAnnotation(tag = "URL", annotation = "privacy_policy")
        pushStyle(SpanStyle(color = PrimaryBlue, fontWeight = FontWeight.Bold))
        append("《隐私政策》")
        pop()
        pop()
        append("才能继续享受我们的服务；您的信任对我们非常重要，如您不同意本隐私政策与服务条例，很遗憾我们很难为您继续服务。")
    }

    // 协议文本样式
    val textStyle = MaterialTheme.typography.bodyMedium.copy(
        color = TextSecondary,
        textAlign = TextAlign.Center,
        lineHeight = 20.sp
    )

    // 协议文本点击处理
    val onTextClick: (Int) -> Unit = remember(agreementText, navController, context) {
        { offset: Int ->
            agreementText.getStringAnnotations("URL", offset, offset)
                .firstOrNull()
                ?.let { annotation ->
                    if (annotation.item == "user_agreement") {
                        // URLEncoder turns the address's ':' into %3A and '/' into %2F, so the
                        // whole URL fits in one path segment of the webView/{url}/{title} route
                        // instead of splitting it. The title becomes UTF-8 percent bytes the same
                        // way.
                        try {
                            val encodedUrl = URLEncoder.encode("http://legal-docs.example/terms_service.html", "UTF-8")
                            val encodedTitle = URLEncoder.encode("用户协议", "UTF-8")
                            Log.d("SplashScreen", "Navigating to user agreement: webView/$encodedUrl/$encodedTitle")
                            navController.navigate("webView/$encodedUrl/$encodedTitle")
                        } catch (e: Exception) {
                            // A navigate failure, such as a route missing from the graph, is
                            // caught here and shown as a short toast instead of crashing the
                            // dialog.
                            Log.e("SplashScreen", "Navigation error: ${e.message}")
                            Toast.makeText(context, "跳转失败，请稍后重试", Toast.LENGTH_SHORT).show()
                        }
                    } else if (annotation.item == "privacy_policy") {
                        // Same steps as the user agreement branch, with the privacy address and
                        // title. A tap outside both links finds no annotation, so firstOrNull
                        // gives null and nothing happens.
                        try {
                            val encodedUrl = URLEncoder.encode("http://legal-docs.example/privacy.html", "UTF-8")
                            val encodedTitle = URLEncoder.encode("隐私政策", "UTF-8")
                            Log.d("SplashScreen", "Navigating to privacy policy: webView/$encodedUrl/$encodedTitle")
                            navController.navigate("webView/$encodedUrl/$encodedTitle")
                        } catch (e: Exception) {
                            Log.e("SplashScreen", "Navigation error: ${e.message}")
                            Toast.makeText(context, "跳转失败，请稍后重试", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
        }
    }

    Column(
        modifier = Modifier.padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "使用提示",
            color = TextPrimary,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineSmall
        )
        Spacer(modifier = Modifier.height(16.dp))

        // 协议文本
        ClickableText(
            text = agreementText,
            style = textStyle,
            onClick = onTextClick
        )

        // The agree button below reads scale.value during composition, so each change to the
        // caller's State recomposes it at the new size. Scale only changes drawing, not the 52dp
        // layout height or the space it takes.
        Spacer(modifier = Modifier.height(24.dp))

        // 按钮区域
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // 主按钮
            Button(
                onClick = {
                    sharedPreferences.edit().putBoolean("user_agreed", true).apply()
                    showCancelConfirmDialog.value = false
                    userAgreed.value = true
                    isPaused.value = false
                    AdManager.initialize(context)
                },
                modifier = Modifier
                    .scale(scale.value)
                    .fillMaxWidth()
                    .height(52.dp),
                colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue),
                shape = RoundedCornerShape(12.dp)
            ) {
                // Tapping this runs the onClick above. apply updates the in-memory preferences at
                // once and writes them to disk in the background. Then the dialog closes, and
                // AdManager.initialize runs last with the same context.
                Text("同意并继续")
            }

            // 退出按钮
            Text(
                text = "退出",
                modifier = Modifier
                    .clickable {
                        (context as? Activity)?.finish()
                    }
                    .padding(8.dp),
                color = TextSecondary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
