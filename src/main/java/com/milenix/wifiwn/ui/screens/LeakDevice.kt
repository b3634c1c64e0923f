package com.milenix.wifiwn.ui.screens

// 数据类
data class LeakDevice(val ip: String, val name: String, val time: String)
