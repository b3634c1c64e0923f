package com.milenix.wifiwn.ui.screens
