/*
 * Shows a web page below a blue top bar with a back arrow, taking its address and title
 * percent-encoded from the route. The arrow and the system back gesture share one onBack, which
 * picks between re-entering main and popping.
 */
package com.milenix.wifiwn.ui.screens

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.milenix.wifiwn.ui.navigation.Screen
import com.milenix.wifiwn.ui.theme.PrimaryBlue
import java.net.URLDecoder

/**
 * 网页页面：标题栏加返回箭头，下面是加载 url 的 WebView。url 与 title 以 URL 编码的形式从路由传入。
 * returnRoute 为 "more" 时指"更多"tab（不是路由）：从主界面打开的页面返回时重新进入 "main"，
 * MainScreen 见到前一项是网页便选中"更多"；从同意卡片打开的页面返回时直接出栈，回到卡片。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WebViewScreen(navController: NavController, url: String, title: String, returnRoute: String) {
    // URLDecoder turns '+' back into a space, matching how URLEncoder encodes spaces.
    val pageUrl = URLDecoder.decode(url, "UTF-8")
    val pageTitle = URLDecoder.decode(title, "UTF-8")
    val onBack: () -> Unit = {
        if (returnRoute == Screen.More.route && navController.previousBackStackEntry?.destination?.route == "main") {
            // With no navOptions, a new main entry is pushed above this page instead of returning
            // to the old one.
            navController.navigate("main")
        } else {
            // Any other returnRoute, or a previous entry that is not main, just pops this page.
            navController.popBackStack()
        }
    }
    BackHandler(onBack = onBack)
    Column(modifier = Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text(pageTitle, color = Color.White) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.White)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = PrimaryBlue)
        )
        // factory runs once, so the first pageUrl is loaded; with no update block, a later url
        // does not reload it.
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { context ->
                WebView(context).apply {
                    // A plain WebViewClient keeps link taps inside this WebView rather than
                    // opening an external browser.
                    webViewClient = WebViewClient()
                    loadUrl(pageUrl)
                }
            }
        )
    }
}
