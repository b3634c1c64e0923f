/*
 * Hosts the app's Compose UI. The activity initializes ads only if the privacy policy was
 * accepted, then renders MainApp, whose NavHost starts at a splash route and replaces it with
 * "main" when the splash completes. MainScreen is the "main" destination: it keeps the selected
 * bottom tab in local state and shows one of three tab screens. The feature screens are sibling
 * destinations in the same NavHost, reached through one shared navController. The device list
 * takes its data from the previous back stack entry's savedStateHandle, and the web view route
 * carries url and title as path arguments.
 */
package com.milenix.wifiwn

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.milenix.wifiwn.ui.components.AdBanner
import com.milenix.wifiwn.ui.navigation.BottomNavigation
import com.milenix.wifiwn.ui.navigation.Screen
import com.milenix.wifiwn.ui.screens.AboutUsScreen
import com.milenix.wifiwn.ui.screens.DeviceDetailScreen
import com.milenix.wifiwn.ui.screens.DeviceInfo
import com.milenix.wifiwn.ui.screens.DeviceListScreen
import com.milenix.wifiwn.ui.screens.LeakDetectionScreen
import com.milenix.wifiwn.ui.screens.MoreScreen
import com.milenix.wifiwn.ui.screens.NetworkDiagnosisScreen
import com.milenix.wifiwn.ui.screens.SecurityCheckScreen
import com.milenix.wifiwn.ui.screens.SpeedTestScreen
import com.milenix.wifiwn.ui.screens.SplashScreen
import com.milenix.wifiwn.ui.screens.WebViewScreen
import com.milenix.wifiwn.ui.screens.WifiListScreen
import com.milenix.wifiwn.utils.AdManager
import com.milenix.wifiwn.utils.PermissionManager

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 已同意隐私政策时，每次启动都初始化广告管理器
        if (PermissionManager.hasUserAgreedPrivacyPolicy(this)) AdManager.initialize(applicationContext)
        setContent {

            MainApp()
        }
    }
}

@Composable
fun MainApp() {
    // This single controller is passed to every screen, so any screen can navigate to any route
    // registered below.
    val navController = rememberNavController()

    NavHost(
        navController = navController,
        startDestination = "splash"
    ) {
        composable("splash") {
            SplashScreen(
                navController = navController,
                onSplashComplete = {
                    navController.navigate("main") {
                        // Popping splash inclusively means pressing back from "main" leaves the
                        // app instead of returning to the splash.
                        popUpTo("splash") { inclusive = true }
                    }
                }
            )
        }
        composable("main") {
            MainScreen(navController = navController)
        }
        composable(Screen.NetworkDiagnosis.route) {
            NetworkDiagnosisScreen(navController = navController)
        }
        composable(Screen.LeakDetection.route) {
            LeakDetectionScreen(controller = navController)
        }
        composable(Screen.DeviceDetail.route) {
            DeviceDetailScreen(controller = navController)
        }
        composable(Screen.DeviceList.route) {
            // 从之前的路由中获取设备列表数据
            val previousBackStackEntry = navController.previousBackStackEntry
            // The screen that navigates here must first store an ArrayList<DeviceInfo> under
            // "devices" in its own savedStateHandle; if that value or the previous entry is
            // missing, the list opens empty.
            val deviceList = previousBackStackEntry?.savedStateHandle?.get<ArrayList<DeviceInfo>>("devices") ?: arrayListOf()
            DeviceListScreen(
                navController = navController,
                deviceList = deviceList
            )
        }
        composable("securityCheck") {
            SecurityCheckScreen(navController = navController)
        }
        composable("aboutUs") {
            AboutUsScreen(navController = navController)
        }
        composable(
            route = "webView/{url}/{title}",
            arguments = listOf(
                navArgument("url") { type = NavType.StringType },
                navArgument("title") { type = NavType.StringType }
            )
        ) { backStackEntry ->
            val url = backStackEntry.arguments?.getString("url") ?: ""
            // A missing title falls back to "网页", and each argument fills one path segment, so a
            // url containing slashes has to be encoded by the caller to match this route.
            val title = backStackEntry.arguments?.getString("title") ?: "网页"
            
            // 调试日志
            android.util.Log.d("MainActivity", "WebView route - URL: $url, Title: $title")
            
            if (url.isNotEmpty()) {
                WebViewScreen(
                    navController = navController,
                    url = url,
                    title = title,
                    returnRoute = "more"
                )
            } else {
                // URL 为空，返回上一页
                android.util.Log.e("MainActivity", "URL is empty!")
                navController.popBackStack()
            }
        }
    }
}

@Composable
fun MainScreen(navController: NavHostController) {
    // 获取当前路由
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // This is null until the back stack has an entry, and for parameterized destinations it is the
    // route template, not the filled-in path.
    val currentRoute = navBackStackEntry?.destination?.route
    
    val subPages = listOf(
        Screen.NetworkDiagnosis.route,
        Screen.LeakDetection.route,
        Screen.DeviceDetail.route,
        Screen.DeviceList.route,
        "securityCheck"
    )
    // Because routes are templates, every web view entry shows up as "webView/{url}/{title}" and
    // is caught by the prefix check rather than by the list.
    val isInSubPage = currentRoute in subPages || (currentRoute?.startsWith("webView/") == true)
    
    // Plain remember is not saved with the back stack entry, so when "main" is composed again
    // after another destination, the tab restarts at WifiList; the effect below restores More in
    // one case.
    var selectedTab by remember { mutableStateOf<String>(Screen.WifiList.route) }
    
    // 当从 WebView 返回时，自动切换到"更多"tab
    LaunchedEffect(currentRoute) {
        // This runs again each time currentRoute changes, and acts only while "main" is on top.
        if (currentRoute == "main") {
            val previousRoute = navController.previousBackStackEntry?.destination?.route
            // This holds only when the entry directly below "main" is a web view, meaning "main"
            // was reached by navigating forward from one.
            if (previousRoute?.startsWith("webView/") == true) {
                selectedTab = Screen.More.route
            }
        }
    }
    
    Scaffold(
        bottomBar = {
            Column {
                AdBanner()
                // The ad banner stays visible on subpages; only the tab bar is hidden.
                if (!isInSubPage) {
                    BottomNavigation(
                        navController = navController,
                        currentRoute = selectedTab,
                        onTabSelected = { route -> selectedTab = route }
                    )
                }
            }
        }
    ) { paddingValues ->
        Box(modifier = Modifier.padding(paddingValues)) {
            // Any unrecognized tab value falls back to the Wi-Fi list.
            when (selectedTab) {
                Screen.WifiList.route -> WifiListScreen(navController = navController)
                Screen.SpeedTest.route -> SpeedTestScreen(navController = navController)
                Screen.More.route -> MoreScreen(navController = navController)
                else -> WifiListScreen(navController = navController)
            }
        }
    }
}
