package com.milenix.wifiwn.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.milenix.wifiwn.ui.theme.PrimaryBlue
import com.milenix.wifiwn.ui.theme.TextSecondary

// Shared composable lambdas of the ad card.
object AdCardContents {
    // Label of the ad card's button.
    internal val detailsButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "查看详情",
            color = Color.White,
            fontSize = 14.sp
        )
    }

    // Content of the ad card.
    internal val cardContent: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(16.dp).fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Centred text matches the column's horizontal centring, so lines that wrap stay
            // centred too.
            Text(
                text = "广告区域",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = PrimaryBlue,
                textAlign = TextAlign.Center
            )
            // The 8dp gap groups the title with its description; the wider 12dp gap below sets the
            // button apart.
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "这里可以显示广告内容",
                style = MaterialTheme.typography.bodyMedium,
                color = Color.Gray,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(12.dp))
            // The label comes from detailsButtonLabel of this object, so its white text relies on
            // the PrimaryBlue container set here; changing one colour without the other can make
            // the label unreadable.
            Button(
                onClick = { },
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue),
                content = detailsButtonLabel
            )
        }
    }
}

// Shared composable lambdas of the permission dialogs' buttons.
object PermissionDialogButtonLabels {
    /**
     * Uses TextSecondary so it reads as the lesser choice beside the white label of enableLabel.
     */
    internal val notNowLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "暂不开启",
            color = TextSecondary,
            fontWeight = FontWeight.Medium
        )
    }

    /**
     * White text is only legible on a filled, coloured button. This lambda must stay on such a
     * button, unlike the TextSecondary labels in notNowLabel and gotItLabel.
     */
    internal val enableLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "开启权限",
            color = Color.White,
            fontWeight = FontWeight.Medium
        )
    }

    /**
     * Uses TextSecondary, like notNowLabel, for the lesser choice beside openSettingsLabel.
     */
    internal val gotItLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "我知道了",
            color = TextSecondary,
            fontWeight = FontWeight.Medium
        )
    }

    /**
     * White text, like enableLabel, so it needs a filled, coloured button behind it.
     */
    internal val openSettingsLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "去设置",
            color = Color.White,
            fontWeight = FontWeight.Medium
        )
    }
}
