package com.milenix.wifiwn.ui.theme

// 小写拼写指向同一颜色（另放一个文件：同一文件里两种拼写的 getter 在 JVM 上同名）
val primaryBlue = PrimaryBlue
val textPrimary = TextPrimary
val textSecondary = TextSecondary
val surfaceWhite = SurfaceWhite
val backgroundWhite = BackgroundWhite
val gradientStart = GradientStart
val gradientEnd = GradientEnd
val successGreen = SuccessGreen
val errorRed = ErrorRed
