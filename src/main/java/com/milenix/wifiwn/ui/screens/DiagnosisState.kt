package com.milenix.wifiwn.ui.screens

/**
 * 诊断状态枚举
 */
enum class DiagnosisState { PERMISSION_CHECK, SCANNING, COMPLETED }
