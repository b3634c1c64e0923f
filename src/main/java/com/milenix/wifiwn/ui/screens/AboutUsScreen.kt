/*
 * Renders the About page as one centred column: a back row, the logo, the app name from resources
 * and the version name from BuildConfig. BackTitleRow is the shared header for sub-pages and is
 * also used by the device list screen.
 */
package com.milenix.wifiwn.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.milenix.wifiwn.BuildConfig
import com.milenix.wifiwn.R
import com.milenix.wifiwn.ui.theme.BackgroundWhite
import com.milenix.wifiwn.ui.theme.TextPrimary
import com.milenix.wifiwn.ui.theme.TextSecondary

/**
 * 关于我们：应用图标、名称与版本号。
 */
@Composable
fun AboutUsScreen(navController: NavController) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BackgroundWhite)
            .padding(top = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The back row pops the navigation stack, which returns to whichever screen opened this
        // page.
        BackTitleRow("关于我们", navController)
        Spacer(Modifier.height(48.dp))
        Image(
            painter = painterResource(id = R.drawable.logo1x),
            contentDescription = "Logo",
            modifier = Modifier.size(96.dp)
        )
        Spacer(Modifier.height(16.dp))
        Text(stringResource(R.string.app_name), color = TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        // The version name is fixed into BuildConfig at build time, so it reflects the installed
        // build.
        Text("版本号：${BuildConfig.VERSION_NAME}", color = TextSecondary, fontSize = 14.sp)
    }
}

/** 子页面顶部：返回箭头（出栈）与标题。 */
@Composable
internal fun BackTitleRow(title: String, navController: NavController?) {
    // The row fills the width, with 8dp of padding on each side, so the title follows the arrow at
    // the start edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null navController makes the arrow do nothing, and popBackStack on a stack with
        // nothing to pop only returns false.
        IconButton(onClick = { navController?.popBackStack() }) {
            // The auto-mirrored arrow flips for right-to-left layouts.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = TextPrimary)
        }
        Spacer(Modifier.width(8.dp))
        Text(title, color = TextPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
    }
}
