/*
 * Renders the settings screen for a times-tables drill, where the caller owns the chosen tables
 * and question count and this composable only draws them. Values flow down as selectedTables and
 * questionCount, and taps flow back up through onToggleTable, onQuestionCountChanged, onBack and
 * onStart. The caller must recompose with updated values before a chip or the count label changes.
 * Two pieces of UI-only state, the mode radio choice and the dropdown's open flag, are kept with
 * remember. Back and Start sit in the Scaffold bars, so they stay fixed while the body scrolls.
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.LocalAppTheme
import com.example.ui.theme.MathBluePrimary

/**
 * Settings are not stored here, so a toggle or count pick shows only after the caller passes new
 * arguments back. The opt-ins cover TopAppBar and FlowRow.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun TimesTablesScreen(
    selectedTables: Set<Int>,
    questionCount: Int,
    onToggleTable: (Int) -> Unit,
    onQuestionCountChanged: (Int) -> Unit,
    onBack: () -> Unit,
    onStart: () -> Unit
) {
    // The bars and the Start button take their colours from the theme supplied by an ancestor
    // through this composition local, while the body uses fixed colours.
    val appTheme = LocalAppTheme.current
    // Determine mode (Time vs Questions count display)
    var modeIsQuestions by remember { mutableStateOf(true) }
    // Controls only whether the count dropdown is visible. Tapping the count box sets it to true,
    // and both dismissal and picking an item reset it to false.
    var countDropdownExpanded by remember { mutableStateOf(false) }

    // innerPadding reserves room for both bars, so the scrolling column never slides under the top
    // bar or the Start button.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { 
                    Text(
                        text = "Einmaleins", 
                        modifier = Modifier.fillMaxWidth(), 
                        color = appTheme.onPrimary, 
                        fontSize = 18.sp, 
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    ) 
                },
                navigationIcon = {
                    IconButton(onClick = onBack, modifier = Modifier.testTag("back_button")) {
                        // The contentDescription gives screen readers a label, and the
                        // auto-mirrored icon flips in right-to-left layouts.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = appTheme.onPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = appTheme.primary
                )
            )
        },
        bottomBar = {
            Box(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                // onStart is passed straight through, and this screen does not inspect
                // selectedTables or questionCount before calling it.
                Button(
                    onClick = onStart,
                    modifier = Modifier.fillMaxWidth().height(48.dp).testTag("start_timestables_btn"),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = appTheme.success)
                ) {
                    Text("Start", color = appTheme.onSuccess, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(Color.White)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Section Title
            Text("Einmaleins Tabellen auswählen", color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Bold)

            // Multi-selector for Times tables 2..10
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Offers tables 2 through 10 inclusive, which makes nine chips. Any entries in
                // selectedTables outside this range are neither shown nor toggled here.
                for (i in 2..10) {
                    // For example, with selectedTables = {3, 7}, only chips 3 and 7 render as
                    // selected.
                    val selected = i in selectedTables
                    // Because clickable comes before the inner padding, the padded area is part of
                    // the tap target and the whole chip responds to a tap.
                    Box(
                        modifier = Modifier
                            .background(if (selected) MathBluePrimary else Color(0xFFF1F5F9), RoundedCornerShape(6.dp))
                            .border(1.dp, if (selected) MathBluePrimary else Color(0xFFCBD5E1), RoundedCornerShape(6.dp))
                            .clickable { onToggleTable(i) }
                            .padding(horizontal = 14.dp, vertical = 8.dp)
                    ) {
                        // The text colour flips with selection to keep contrast against the filled
                        // chip.
                        Text(
                            text = i.toString(),
                            color = if (selected) Color.White else Color.Black,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }

            // The Column's 16 dp spacing applies on both sides of this Spacer, so the gap here
            // comes to 16 + 8 + 16 = 40 dp.
            Spacer(modifier = Modifier.height(8.dp))

            // The range text is a fixed string that matches the chip loop and is not derived from
            // selectedTables.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Schwierigkeit", color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text("2 - 10", color = Color(0xFF475569), fontSize = 14.sp)
            }

            // Time mode button selection
            Row(
                modifier = Modifier.fillMaxWidth().clickable { modeIsQuestions = false },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The whole row and the radio itself set the same flag, so tapping either the
                // label or the button has the same effect.
                RadioButton(
                    selected = !modeIsQuestions,
                    onClick = { modeIsQuestions = false },
                    colors = RadioButtonDefaults.colors(selectedColor = MathBluePrimary)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text("Zeit (Symptom-Modus)", color = Color.Black, fontSize = 14.sp)
            }

            // This row mirrors the one above, and the two write opposite values to
            // modeIsQuestions, so exactly one radio is selected at any time.
            Row(
                modifier = Modifier.fillMaxWidth().clickable { modeIsQuestions = true },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                RadioButton(
                    selected = modeIsQuestions,
                    onClick = { modeIsQuestions = true },
                    colors = RadioButtonDefaults.colors(selectedColor = MathBluePrimary)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text("Anzahl der Fragen", color = Color.Black, fontSize = 14.sp)
            }

            // The count picker is shown whichever radio is selected.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Anzahl der Fragen", color = Color.Black, fontSize = 14.sp)
                // This Box is the anchor, and the DropdownMenu nested inside it positions itself
                // relative to this box.
                Box(
                    modifier = Modifier
                        .clickable { countDropdownExpanded = true }
                        .padding(8.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Counts of 100 or more display as "All". For example, questionCount 40
                        // shows "40", while 100 or 250 shows "All".
                        Text(
                            text = if (questionCount >= 100) "All" else questionCount.toString(),
                            color = Color.Black,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Icon(
                            imageVector = Icons.Default.ArrowDropDown,
                            contentDescription = "Select count",
                            tint = Color.Black
                        )
                    }
                    // The menu closes either on a tap outside, through onDismissRequest, or when
                    // an item is chosen.
                    DropdownMenu(
                        expanded = countDropdownExpanded,
                        onDismissRequest = { countDropdownExpanded = false }
                    ) {
                        // These are fixed choices, and picking 100 sends 100 to
                        // onQuestionCountChanged. Once the caller passes 100 back, the label above
                        // reads "All". The menu closes at once, even before the caller updates the
                        // count.
                        listOf(10, 20, 40, 100).forEach { cnt ->
                            DropdownMenuItem(
                                text = { Text(if (cnt == 100) "All" else cnt.toString()) },
                                onClick = {
                                    onQuestionCountChanged(cnt)
                                    countDropdownExpanded = false
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}
