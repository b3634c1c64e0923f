/*
 * Holds a device's name, IP and MAC; @Parcelize generates its Parcelable code.
 */
package com.milenix.wifiwn.ui.screens

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DeviceInfo(
    val name: String,
    val ipAddress: String,
    val macAddress: String
) : Parcelable
