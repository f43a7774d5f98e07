/*
 * Renders the settings screen for a custom arithmetic workout: seven operation toggles, a
 * difficulty menu, a time-or-question-count choice, a question-count menu, a back button and a
 * start button. The workout settings are not stored here. The screen shows the values passed in
 * and reports each change through callbacks, so it only changes once the caller passes the new
 * values back in. Local remembered state holds just the open or closed state of the two menus and
 * the radio-button mode. Each operation change sends all seven flags together, with exactly one
 * flag altered.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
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
 * The seven Boolean parameters are the current operation selections in the order add, sub, mult,
 * div, sqrt, exp, cbrt, and onOpsChanged receives them in that same order. The opt-in is needed
 * because the Material 3 TopAppBar is marked experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomWorkoutScreen(
    add: Boolean, sub: Boolean, mult: Boolean, div: Boolean,
    sqrt: Boolean, exp: Boolean, cbrt: Boolean,
    difficulty: String,
    questionCount: Int,
    onOpsChanged: (Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean) -> Unit,
    onDifficultyChanged: (String) -> Unit,
    onQuestionCountChanged: (Int) -> Unit,
    onBack: () -> Unit,
    onStart: () -> Unit
) {
    // The theme colours only the top bar and the start button. The scrolling body uses fixed white
    // and black.
    val appTheme = LocalAppTheme.current
    // Starts true, so the "Anzahl der Fragen" radio button is selected on first display. remember
    // keeps the value across recompositions, but it resets when this composable leaves the
    // composition.
    var modeIsQuestions by remember { mutableStateOf(true) }
    // Set to true by tapping the difficulty value, and set back to false when the menu is
    // dismissed or an entry is picked.
    var diffDropdownExpanded by remember { mutableStateOf(false) }
    // Same open and close cycle as diffDropdownExpanded, for the question-count menu.
    var countDropdownExpanded by remember { mutableStateOf(false) }

    // The position of each pair is the index that the click handlers below use to choose which
    // flag to change. Reordering this list without changing those index checks would toggle the
    // wrong operation.
    val ops = listOf(
        "Addition" to add, "Subtraktion" to sub, "Multiplikation" to mult, "Division" to div,
        "Quadratwurzel" to sqrt, "Exponent" to exp, "Kubikwurzel" to cbrt
    )

    // The start button sits in bottomBar, so it stays visible while the body scrolls. innerPadding
    // keeps the body clear of both bars.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { 
                    Text(
                        "Anpassbar", 
                        modifier = Modifier.fillMaxWidth(), 
                        color = appTheme.onPrimary, 
                        fontSize = 18.sp, 
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    ) 
                },
                navigationIcon = {
                    IconButton(onClick = onBack, modifier = Modifier.testTag("back_button")) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = appTheme.onPrimary) }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = appTheme.primary)
            )
        },
        bottomBar = {
            Box(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                // onStart takes no arguments. Starting the workout therefore relies on the
                // settings the caller has already received through the change callbacks.
                Button(
                    onClick = onStart,
                    modifier = Modifier.fillMaxWidth().height(48.dp).testTag("start_custom_btn"),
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
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text("Operationen", color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // Each row and its checkbox edit the same flag, chosen by index. The row reacts to
            // taps anywhere along its width.
            ops.forEachIndexed { index, pair ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { 
                        // Only the flag whose index matches is negated. The other six are copied
                        // from the current parameters. For example, tapping index 2 while mult is
                        // false sends (add, sub, true, div, sqrt, exp, cbrt). The values come from
                        // the current composition, so a second tap made before recomposition
                        // starts from the same flags.
                        val nAdd = if (index == 0) !add else add
                        val nSub = if (index == 1) !sub else sub
                        val nMul = if (index == 2) !mult else mult
                        val nDiv = if (index == 3) !div else div
                        val nSqt = if (index == 4) !sqrt else sqrt
                        val nExp = if (index == 5) !exp else exp
                        val nCbr = if (index == 6) !cbrt else cbrt
                        onOpsChanged(nAdd, nSub, nMul, nDiv, nSqt, nExp, nCbr)
                    },
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(pair.first, color = Color.Black, fontSize = 14.sp)
                    // onCheckedChange supplies the new state directly, so it is used in place of
                    // negating the old value. The flag sent at this index is still the opposite of
                    // pair.second.
                    Checkbox(
                        checked = pair.second,
                        onCheckedChange = {
                            val nAdd = if (index == 0) it else add
                            val nSub = if (index == 1) it else sub
                            val nMul = if (index == 2) it else mult
                            val nDiv = if (index == 3) it else div
                            val nSqt = if (index == 4) it else sqrt
                            val nExp = if (index == 5) it else exp
                            val nCbr = if (index == 6) it else cbrt
                            onOpsChanged(nAdd, nSub, nMul, nDiv, nSqt, nExp, nCbr)
                        },
                        colors = CheckboxDefaults.colors(checkedColor = MathBluePrimary)
                    )
                }
            }

            // Adds to the 10dp spacing between column children, which sets the difficulty section
            // a little apart from the operation list.
            Spacer(modifier = Modifier.height(8.dp))

            // Schwierigkeit Row with dropdown
            Row(
                modifier = Modifier.fillMaxWidth(), 
                horizontalArrangement = Arrangement.SpaceBetween, 
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Schwierigkeit", color = Color.Black, fontSize = 14.sp)
                // The Box gives the DropdownMenu an anchor, so the menu opens at the value text
                // rather than elsewhere in the row.
                Box {
                    Row(
                        modifier = Modifier
                            .clickable { diffDropdownExpanded = true }
                            .padding(8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Shows difficulty exactly as passed in, even when it is not one of the
                        // three menu entries.
                        Text(difficulty, color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Icon(Icons.Default.ArrowDropDown, "Difficulty", tint = Color.Black)
                    }
                    
                    DropdownMenu(
                        expanded = diffDropdownExpanded,
                        onDismissRequest = { diffDropdownExpanded = false }
                    ) {
                        // Picking an entry reports it and closes the menu. Picking the entry
                        // already shown still calls onDifficultyChanged.
                        listOf("Einfach", "Mittel", "Schwer").forEach { v ->
                            DropdownMenuItem(
                                text = { Text(v) },
                                onClick = { 
                                    onDifficultyChanged(v)
                                    diffDropdownExpanded = false
                                }
                            )
                        }
                    }
                }
            }

            // Time vs Count options
            Row(
                modifier = Modifier.fillMaxWidth().clickable { modeIsQuestions = false },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The row click and the radio button both set the same local flag, so either
                // target selects the time mode.
                RadioButton(
                    selected = !modeIsQuestions,
                    onClick = { modeIsQuestions = false },
                    colors = RadioButtonDefaults.colors(selectedColor = MathBluePrimary)
                )
                // Separates the radio button from its label. Its width is the horizontal
                // counterpart of the column spacing.
                Spacer(modifier = Modifier.width(8.dp))
                Text("Zeit", color = Color.Black, fontSize = 14.sp)
            }

            Row(
                modifier = Modifier.fillMaxWidth().clickable { modeIsQuestions = true },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Mirrors the time row above. Selecting either row deselects the other, because
                // both radio buttons read the single modeIsQuestions flag.
                RadioButton(
                    selected = modeIsQuestions,
                    onClick = { modeIsQuestions = true },
                    colors = RadioButtonDefaults.colors(selectedColor = MathBluePrimary)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text("Anzahl der Fragen", color = Color.Black, fontSize = 14.sp)
            }

            // The question-count row is shown regardless of which radio button is selected.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Anzahl der Fragen", color = Color.Black, fontSize = 14.sp)
                // The Box serves as the anchor for the count menu, in the same way as the
                // difficulty Box.
                Box {
                    Row(
                        modifier = Modifier
                            .clickable { countDropdownExpanded = true }
                            .padding(8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // questionCount is shown as is, so a value outside 10, 20 and 40 still
                        // appears here.
                        Text(questionCount.toString(), color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Icon(Icons.Default.ArrowDropDown, "Count", tint = Color.Black)
                    }
                    
                    DropdownMenu(
                        expanded = countDropdownExpanded,
                        onDismissRequest = { countDropdownExpanded = false }
                    ) {
                        // Only these three counts can be chosen from the screen. Each choice is
                        // reported through onQuestionCountChanged, and the menu closes after it.
                        listOf(10, 20, 40).forEach { v ->
                            DropdownMenuItem(
                                text = { Text(v.toString()) },
                                onClick = { 
                                    onQuestionCountChanged(v)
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
