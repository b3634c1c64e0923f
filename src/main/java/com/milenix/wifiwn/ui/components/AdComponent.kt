/*
 * Provides two ad placeholders. Each asks AdManager once, when first composed, whether ads are
 * enabled, and renders nothing if they are not. One is a padded card whose body comes from
 * AdCardContents.cardContent; the other is a tinted 60 dp strip with a fixed text label.
 */
package com.milenix.wifiwn.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.milenix.wifiwn.ui.theme.PrimaryBlue
import com.milenix.wifiwn.ui.theme.SurfaceWhite
import com.milenix.wifiwn.utils.AdManager

@Composable
fun AdComponent(
    modifier: Modifier = Modifier
) {
    // Because the check is remembered, a later change in AdManager's setting is not picked up
    // until this composable leaves composition and enters it again.
    val shouldShowAd = remember {
        AdManager.isAdEnabled()
    }

    if (shouldShowAd) {
        // The caller's modifier is applied first, then full width and 16 dp of padding outside the
        // card's rounded shape.
        Card(
            modifier = modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = SurfaceWhite
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
            content = AdCardContents.cardContent
        )
    }
}

@Composable
fun AdBanner(
    modifier: Modifier = Modifier
) {
    val shouldShowAd = remember {
        AdManager.isAdEnabled()
    }

    if (shouldShowAd) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .height(60.dp)
                .background(PrimaryBlue.copy(alpha = 0.1f)).
                padding(16.dp, 0.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "广告横幅",
                style = MaterialTheme.typography.bodyMedium,
                color = PrimaryBlue,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
