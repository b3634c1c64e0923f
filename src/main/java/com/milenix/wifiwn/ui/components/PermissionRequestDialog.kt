/*
 * Builds a permission explanation dialog from the PermissionManager config for the given type and
 * picks its buttons from one remembered check of whether that type was requested before. The
 * caller decides what each action does: onConfirm and onOpenSettings run only from their buttons,
 * while onDismiss runs both from the dismiss button and from dismissing the dialog outside its
 * buttons.
 */
package com.milenix.wifiwn.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.milenix.wifiwn.ui.theme.PrimaryBlue
import com.milenix.wifiwn.ui.theme.SurfaceWhite
import com.milenix.wifiwn.ui.theme.TextPrimary
import com.milenix.wifiwn.ui.theme.TextSecondary
import com.milenix.wifiwn.utils.PermissionManager

/**
 * 权限说明弹窗。首次请求时为"暂不开启 / 开启权限"，开启时记下已请求过；
 * 之前请求过的权限改为"我知道了 / 去设置"。
 */
@Composable
fun PermissionRequestDialog(
    permissionType: PermissionManager.PermissionType,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    onOpenSettings: () -> Unit
) {
    val context = LocalContext.current
    // A null config does not fail here: orEmpty turns the missing title and description into empty
    // strings.
    val config = PermissionManager.getPermissionConfig(permissionType)
    // Keyed on permissionType, so the check runs once per type; recording a request on confirm
    // does not swap the buttons while this dialog stays open.
    val requestedBefore = remember(permissionType) { PermissionManager.hasRequestedPermission(context, permissionType) }
    val buttonColors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue)
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = SurfaceWhite,
        title = { Text(config?.title.orEmpty(), color = TextPrimary) },
        text = { Text(config?.description.orEmpty(), color = TextSecondary) },
        confirmButton = {
            if (requestedBefore) {
                Button(onClick = onOpenSettings, colors = buttonColors, content = PermissionDialogButtonLabels.openSettingsLabel)
            } else {
                // The request is recorded before onConfirm runs, so a later check for this type
                // can see it even if onConfirm closes the dialog.
                Button(
                    onClick = {
                        PermissionManager.recordPermissionRequest(context, permissionType)
                        onConfirm()
                    },
                    colors = buttonColors,
                    content = PermissionDialogButtonLabels.enableLabel
                )
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                content = if (requestedBefore) PermissionDialogButtonLabels.gotItLabel else PermissionDialogButtonLabels.notNowLabel
            )
        }
    )
}
