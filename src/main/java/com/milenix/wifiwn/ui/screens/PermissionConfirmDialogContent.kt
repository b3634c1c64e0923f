/*
 * Lays out the body of the location-permission prompt. From top to bottom it shows an icon, a bold
 * title, an explanation fetched from PermissionManager for the LOCATION type, and a row of two
 * equal-width buttons. The composable holds no state of its own. The decline button calls
 * onDismiss and the confirm button calls onConfirm, so the caller decides what happens next,
 * including actually requesting the permission.
 */
package com.milenix.wifiwn.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.milenix.wifiwn.R
import com.milenix.wifiwn.ui.theme.PrimaryBlue
import com.milenix.wifiwn.ui.theme.TextPrimary
import com.milenix.wifiwn.ui.theme.TextSecondary
import com.milenix.wifiwn.utils.PermissionManager

/**
 * Content of the location permission prompt, shown inside PermissionConfirmDialog's card. The
 * dialog's back press and outside tap call onDismiss, the same path as the "暂不授权" button, so
 * callers cannot tell these cases apart.
 */
@Composable
fun PermissionConfirmDialogContent(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // The 24dp padding applies on every side. CenterHorizontally centres the 60dp icon and the two
    // texts, while the button row fills the full width.
    Column(
        modifier = Modifier.padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // 图标
        Image(
            painter = painterResource(id = R.drawable.locafail),
            contentDescription = "Location Permission",
            modifier = Modifier.size(60.dp),
        )

        // A 16dp gap separates the icon from the title.
        Spacer(modifier = Modifier.height(16.dp))

        // 标题
        Text(
            text = "需要定位权限",
            style = MaterialTheme.typography.titleMedium,
            color = TextPrimary,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )

        // Only 8dp separates the title from the explanation, so the two read as one block. The
        // explanation text comes from PermissionManager, so changing the wording there changes
        // this dialog too.
        Spacer(modifier = Modifier.height(8.dp))

        // 说明文字
        Text(
            text = PermissionManager.getPermissionExplanation(PermissionManager.PermissionType.LOCATION),
            style = MaterialTheme.typography.bodySmall,
            color = TextSecondary,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )

        // The 24dp gap before the buttons is the largest, setting the actions apart from the
        // message.
        Spacer(modifier = Modifier.height(24.dp))

        // 按钮
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The decline button is muted: text at 70% alpha and border at 50% of
            // TextSecondary, so the confirm button stands out visually.
            OutlinedButton(
                onClick = onDismiss,
                modifier = Modifier.weight(1f),
                colors =
                    ButtonDefaults.outlinedButtonColors(
                        contentColor = TextSecondary.copy(alpha = 0.7f),
                    ),
                shape = RoundedCornerShape(8.dp),
                border =
                    BorderStroke(
                        width = 1.dp,
                        color = TextSecondary.copy(alpha = 0.5f),
                    ),
            ) {
                // Both labels use bodySmall with Medium weight, so the two buttons differ only in
                // fill, border and colour.
                Text(
                    text = "暂不授权",
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.Medium,
                )
            }

            // The confirm button is filled with PrimaryBlue. Both buttons have weight(1f), so each
            // takes half of the row width minus the 12dp spacing between them.
            Button(
                onClick = onConfirm,
                modifier = Modifier.weight(1f),
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = PrimaryBlue,
                    ),
                shape = RoundedCornerShape(8.dp),
            ) {
                // No contentColor is passed, so ButtonDefaults gives this label the theme's
                // onPrimary colour.
                Text(
                    text = "去授权",
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}
