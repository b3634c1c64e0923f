/*
 * Shows the More tab as one scrolling list: a section title, three tappable rows, the ad component
 * and a bottom spacer. Every row takes its look from MoreItem and its action from the lambda
 * passed in, which is either a plain route or the encoded web view route that openPage builds.
 */
package com.milenix.wifiwn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.milenix.wifiwn.ui.components.AdComponent
import com.milenix.wifiwn.ui.theme.BackgroundWhite
import com.milenix.wifiwn.ui.theme.DividerColor
import com.milenix.wifiwn.ui.theme.SurfaceWhite
import com.milenix.wifiwn.ui.theme.TextPrimary
import com.milenix.wifiwn.ui.theme.TextSecondary
import java.net.URLEncoder

/**
 * "更多" tab：应用设置列表（关于我们、用户协议、隐私政策）与广告卡片。
 */
@Composable
fun MoreScreen(navController: NavController) {
    // 与同意卡片相同的协议页面，整段 URL 与标题编码后放进 webView/{url}/{title} 路由
    fun openPage(url: String, title: String) {
        navController.navigate("webView/${URLEncoder.encode(url, "UTF-8")}/${URLEncoder.encode(title, "UTF-8")}")
    }
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(BackgroundWhite)
            .padding(16.dp)
    ) {
        item(content = MoreScreenItems.settingsTitle)
        // About uses a plain route with no arguments, unlike the two document rows below.
        item { MoreItem("关于我们") { navController.navigate("aboutUs") } }
        item { MoreItem("用户协议") { openPage("http://app-docs.example/terms_service.html", "用户协议") } }
        item { MoreItem("隐私政策") { openPage("http://app-docs.example/privacy.html", "隐私政策") } }
        item { AdComponent() }
        // The 40dp spacer keeps the last item clear of the bottom edge of the list.
        item(content = MoreScreenItems.bottomSpacer)
    }
}

/**
 * One full-width row with an arrow at the end and a divider below it; because clickable comes
 * before padding, the whole padded row is the tap target.
 */
@Composable
private fun MoreItem(title: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(SurfaceWhite)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the title all the free width, so the arrow stays pinned at the end
        // edge.
        Text(title, color = TextPrimary, fontSize = 16.sp, modifier = Modifier.weight(1f))
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = TextSecondary)
    }
    HorizontalDivider(color = DividerColor)
}
