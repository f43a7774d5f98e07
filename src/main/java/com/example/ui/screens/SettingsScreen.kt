/*
 * Draws the settings page: the preset themes, a palette of sixteen colours plus a hex field for a
 * custom colour, and switches for the timer and sound. Every control builds a changed copy of the
 * UserSettings it was given and hands that copy up. What the page shows therefore follows only
 * from settings and from the theme colours read from LocalAppTheme. Test tags on each control,
 * built from the preset id, the swatch hex or a fixed name, let the UI tests find them.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.UserSettings
import com.example.ui.theme.COLOR_SWATCHES_16
import com.example.ui.theme.LocalAppTheme
import com.example.ui.theme.PRESET_THEMES

/**
 * Stateless: every change goes back as a copy of settings through onUpdateSettings, and the screen
 * shows it once the caller passes it back in.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun SettingsScreen(
    settings: UserSettings,
    onUpdateSettings: (UserSettings) -> Unit,
    onBackClick: () -> Unit
) {
    // Colours come from the composition local, not from settings. A new theme recolours this page
    // only once whatever provides LocalAppTheme reacts to the updated settings.
    val appTheme = LocalAppTheme.current

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "Einstellungen",
                        modifier = Modifier.fillMaxWidth(),
                        color = appTheme.onPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBackClick, modifier = Modifier.testTag("back_button")) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = appTheme.onPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = appTheme.primary)
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(appTheme.background)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text("Design", color = appTheme.cardContent, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // There is one row per preset. Clicking anywhere in the row, or on its radio button,
            // stores the preset's id as theme and leaves customHex untouched, so an earlier custom
            // colour is still there when "Custom" is picked again.
            PRESET_THEMES.forEach { preset ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(appTheme.cardBackground, RoundedCornerShape(12.dp))
                        .border(1.dp, appTheme.cardStroke, RoundedCornerShape(12.dp))
                        .clickable { onUpdateSettings(settings.copy(theme = preset.id)) }
                        .padding(10.dp)
                        .testTag("theme_${preset.id}"),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A row is selected only on an exact id match, so while theme is "Custom" no
                    // preset row shows as selected.
                    RadioButton(
                        selected = settings.theme == preset.id,
                        onClick = { onUpdateSettings(settings.copy(theme = preset.id)) },
                        colors = RadioButtonDefaults.colors(selectedColor = appTheme.cardContent, unselectedColor = appTheme.cardContent)
                    )
                    // Two small previews of the preset, first its top bar colour and then its card
                    // colour, each outlined in the card stroke colour.
                    Box(Modifier.size(20.dp).background(preset.topBarColor, RoundedCornerShape(4.dp)).border(1.dp, appTheme.cardStroke, RoundedCornerShape(4.dp)))
                    Spacer(Modifier.width(4.dp))
                    Box(Modifier.size(20.dp).background(preset.cardColor, RoundedCornerShape(4.dp)).border(1.dp, appTheme.cardStroke, RoundedCornerShape(4.dp)))
                    Spacer(Modifier.width(10.dp))
                    Column {
                        Text(preset.name, color = appTheme.cardContent, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Text(preset.desc, color = appTheme.cardContent, fontSize = 12.sp)
                    }
                }
            }

            Text("Eigene Farbe", color = appTheme.cardContent, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // The 36 dp circles wrap onto as many lines as the width needs, with 8 dp gaps both
            // ways.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Picking a swatch sets theme to "Custom" and stores the swatch's hex string in
                // the same copy, so both fields change in a single update.
                COLOR_SWATCHES_16.forEach { swatch ->
                    val chosen = settings.theme == "Custom" && settings.customHex == swatch.hex
                    // The chosen swatch gets a 3 dp border instead of 1 dp. A swatch counts as
                    // chosen only while theme is "Custom" and customHex equals its string exactly,
                    // so a value typed in another letter case, e.g. "#4caf50", marks no swatch.
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .background(swatch.color, RoundedCornerShape(18.dp))
                            .border(if (chosen) 3.dp else 1.dp, appTheme.cardContent, RoundedCornerShape(18.dp))
                            .clickable { onUpdateSettings(settings.copy(theme = "Custom", customHex = swatch.hex)) }
                            .testTag("swatch_${swatch.hex}")
                    )
                }
            }
            // Each keystroke sends the raw text as customHex and switches theme to "Custom".
            // Nothing here checks the text, so partial input such as "#4C" is stored as typed, and
            // turning it into a colour is left to the theme code. The field shows
            // settings.customHex, so typed text appears only after the caller passes the new
            // settings back.
            OutlinedTextField(
                value = settings.customHex,
                onValueChange = { onUpdateSettings(settings.copy(theme = "Custom", customHex = it)) },
                label = { Text("Hex-Code", color = appTheme.cardContent) },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(focusedTextColor = appTheme.cardContent, unfocusedTextColor = appTheme.cardContent),
                modifier = Modifier.fillMaxWidth().testTag("hex_field")
            )

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Timer anzeigen", color = appTheme.cardContent, fontSize = 14.sp)
                // Only showTimer changes here. The settings test expects the quiz screen to drop
                // its timer once this is off.
                Switch(
                    checked = settings.showTimer,
                    onCheckedChange = { onUpdateSettings(settings.copy(showTimer = it)) },
                    modifier = Modifier.testTag("switch_timer")
                )
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Ton", color = appTheme.cardContent, fontSize = 14.sp)
                // soundEnabled is only stored here. The settings test expects no tone to be played
                // during a quiz once it is off.
                Switch(
                    checked = settings.soundEnabled,
                    onCheckedChange = { onUpdateSettings(settings.copy(soundEnabled = it)) },
                    modifier = Modifier.testTag("switch_sound")
                )
            }
        }
    }
}
