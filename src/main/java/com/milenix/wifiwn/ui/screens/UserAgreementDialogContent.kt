/*
 * Renders the body of the terms and privacy consent dialog: a title row, a scrollable paragraph
 * with two tappable annotated links, and the agree and disagree actions. Tapping text looks up the
 * "URL" annotation at the tapped offset. A link opens a webView route carrying its percent-encoded
 * address and title, and shows a toast if navigation throws. Agreeing saves a "user_agreed" flag,
 * updates the dialog and pause states owned by the caller, then calls AdManager.initialize.
 * Disagreeing closes this dialog and raises the caller's cancel-confirmation flag, so all outcomes
 * reach the caller only through the MutableState holders it passes in.
 */
package com.milenix.wifiwn.ui.screens

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.milenix.wifiwn.R
import com.milenix.wifiwn.ui.theme.PrimaryBlue
import com.milenix.wifiwn.ui.theme.TextPrimary
import com.milenix.wifiwn.ui.theme.TextSecondary
import com.milenix.wifiwn.utils.AdManager
import java.net.URLEncoder

/** 同意按钮的文字。 */
private val SplashScreenButtonContent: @Composable RowScope.() -> Unit = { Text("同意并继续") }

/** 用户协议与隐私政策同意弹窗内容。 */
@Composable
fun ColumnScope.UserAgreementDialogContent(
    navController: NavController,
    context: Context,
    sharedPreferences: SharedPreferences,
    scale: State<Float>,
    showUserAgreementDialog: MutableState<Boolean>,
    userAgreed: MutableState<Boolean>,
    isPaused: MutableState<Boolean>,
    showCancelConfirmDialog: MutableState<Boolean>,
) {
    // The 24dp padding frames the whole dialog body, and children stack from the top with left
    // alignment.
    Column(
        modifier =
            Modifier
                .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // weight(1f) gives the title all width left after the spacer and the 48dp icon, so a
            // long title wraps instead of pushing the shield off the row.
            Text(
                text = "欢迎您使用WiFi万能免速连",
                style = MaterialTheme.typography.titleLarge,
                color = TextPrimary,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            Spacer(modifier = Modifier.width(16.dp))
            Image(
                painter = painterResource(id = R.drawable.ic_security_shield),
                contentDescription = "Security Shield",
                modifier = Modifier.size(48.dp),
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        // Each pushStringAnnotation is closed by a matching pop(), so only the two bracketed
        // titles carry a "URL" annotation and every other character is inert when tapped.
        val annotatedText =
            buildAnnotatedString {
                append("感谢您的信任并使用\"WiFi万能免速连\"！\n\n")
                append("我们依据相关法律制定了")
                // The annotation item must match a branch of the when inside onTextClick; an item
                // with no branch is tapped as a no-op.
                pushStringAnnotation(tag = "URL", annotation = "user_agreement")
                withStyle(
                    style =
                        SpanStyle(
                            color = PrimaryBlue,
                            fontWeight = FontWeight.Bold,
                        ),
                ) {
                    append("《用户协议》")
                }
                // Without this pop the "URL" annotation would also cover the following connector
                // and everything after it, making the whole rest of the text open the user
                // agreement.
                pop()
                append("和")
                pushStringAnnotation(tag = "URL", annotation = "privacy_policy")
                withStyle(
                    style =
                        SpanStyle(
                            color = PrimaryBlue,
                            fontWeight = FontWeight.Bold,
                        ),
                ) {
                    append("《隐私政策》")
                }
                pop()
                // This trailing text has no annotation, so a tap here finds no match and nothing
                // happens.
                append("，以便您了解我们收集、使用共享、存储您的个人信息情况，以及对信息的保护措施。请您在点击之前仔细阅读并充分理解相关条款，方便您了解自己的相关权利。\n\n")
                append("相应设备权限不会默认开启，当涉及重要或敏感的设备权限时，我们会在您使用到相应业务功能时，另行弹窗再次征得您的同意后开启；权限开启后，您还可以随时通过设备设置关闭授权。你不同意开启权限，将不会影响其他非相关业务功能的正常使用。针对个人敏感信息，我们会单独征得您的同意后进行处理。")
            }
        val textStyle =
            MaterialTheme.typography.bodySmall.copy(
                color = TextSecondary,
                lineHeight = 18.sp,
            )
        // The offset is the character index the user tapped. getStringAnnotations with start and
        // end both at that offset returns annotations covering that character, and firstOrNull
        // turns a miss into a no-op. The lambda is rebuilt only when the text, navController or
        // context changes.
        val onTextClick: (Int) -> Unit =
            remember(annotatedText, navController, context) {
                { offset: Int ->
                    annotatedText
                        .getStringAnnotations("URL", offset, offset)
                        .firstOrNull()
                        ?.let { annotation ->
                            when (annotation.item) {
                                "user_agreement" -> {
                                    try {
                                        val encodedUrl =
                                            URLEncoder.encode(
                                                "http://app-docs.example/terms_service.html",
                                                "UTF-8",
                                            )
                                        // The Chinese title is encoded as UTF-8 percent bytes so
                                        // it is safe to place in the route path.
                                        val encodedTitle = URLEncoder.encode("用户协议", "UTF-8")
                                        Log.d(
                                            "SplashScreen",
                                            "Navigating to user agreement: webView/$encodedUrl/$encodedTitle",
                                        )
                                        // navigate throws if no destination matches the built
                                        // route, and the catch below handles that.
                                        navController.navigate("webView/$encodedUrl/$encodedTitle")
                                    } catch (e: Exception) {
                                        Log.e(
                                            "SplashScreen",
                                            "Navigation error: ${e.message}",
                                        )
                                        // The failure is reported to the user with a short toast
                                        // in addition to the error log.
                                        Toast
                                            .makeText(
                                                context,
                                                "跳转失败，请稍后重试",
                                                Toast.LENGTH_SHORT,
                                            ).show()
                                    }
                                }

                                "privacy_policy" -> {
                                    try {
                                        // The privacy link builds the same three-segment route as
                                        // the agreement branch, with its own address and title.
                                        val encodedUrl =
                                            URLEncoder.encode("http://app-docs.example/privacy.html", "UTF-8")
                                        val encodedTitle = URLEncoder.encode("隐私政策", "UTF-8")
                                        Log.d(
                                            "SplashScreen",
                                            "Navigating to privacy policy: webView/$encodedUrl/$encodedTitle",
                                        )
                                        navController.navigate("webView/$encodedUrl/$encodedTitle")
                                    } catch (e: Exception) {
                                        // Errors here take the same log and toast path as the
                                        // agreement branch.
                                        Log.e("SplashScreen", "Navigation error: ${e.message}")
                                        Toast
                                            .makeText(
                                                context,
                                                "跳转失败，请稍后重试",
                                                Toast.LENGTH_SHORT,
                                            ).show()
                                    }
                                }
                            }
                        }
                }
            }
        // Capping the height at 200dp and scrolling inside the box keeps a long policy text from
        // pushing the buttons below the visible dialog.
        Box(
            modifier =
                Modifier
                    .heightIn(max = 200.dp)
                    .verticalScroll(rememberScrollState()),
        ) {
            ClickableText(
                text = annotatedText,
                style = textStyle,
                onClick = onTextClick,
            )
        }
        Spacer(modifier = Modifier.height(24.dp))
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Only sharedPreferences and context are keys here. The state holders it writes are
            // captured when the lambda is first remembered, so the caller needs to keep passing
            // the same holders.
            val onAgreeClick: () -> Unit =
                remember(sharedPreferences, context) {
                    {
                        // apply() updates the in-memory preferences right away and writes to disk
                        // in the background, so a read of "user_agreed" later in this process
                        // already sees true.
                        sharedPreferences.edit().putBoolean("user_agreed", true).apply()
                        showUserAgreementDialog.value = false
                        userAgreed.value = true
                        // Clearing isPaused together with userAgreed lets the caller's paused flow
                        // resume as soon as consent is given.
                        isPaused.value = false
                        // AdManager.initialize runs only on this path, after consent has been
                        // recorded.
                        AdManager.initialize(context)
                    }
                }
            // scale.value is read during composition, so every change of the caller's scale value
            // recomposes the button at its new size.
            Button(
                onClick = onAgreeClick,
                content = SplashScreenButtonContent,
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = PrimaryBlue,
                    ),
                shape = RoundedCornerShape(8.dp),
                modifier =
                    Modifier
                        .scale(scale.value)
                        .fillMaxWidth(),
            )
            // With no keys this lambda is created once, and it captures the two state holders
            // passed on first composition.
            val onDisagreeClick: () -> Unit =
                remember {
                    {
                        showUserAgreementDialog.value = false
                        // Raising the cancel-confirmation flag in the same step that hides this
                        // dialog hands control to that dialog instead of dismissing consent
                        // outright.
                        showCancelConfirmDialog.value = true
                    }
                }
            // clickable comes before padding, so the touch area includes the 8dp padding around
            // the small 12sp text.
            Text(
                text = "不同意",
                color = TextSecondary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                modifier =
                    Modifier
                        .clickable { onDisagreeClick() }
                        .padding(8.dp),
            )
        }
    }
}
