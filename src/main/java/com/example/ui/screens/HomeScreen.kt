/*
 * Draws the app's home screen as a Material 3 Scaffold: a top bar with the title and a settings
 * action, a bottom bar with rate and share actions, and a scrolling column that shows each entry
 * of CATEGORIES as a tappable card. The screen does no navigation itself: a tapped card hands its
 * CategoryItem to onSelectCategory and the settings icon calls onOpenSettings, so the caller
 * decides what follows. Colours come from LocalAppTheme, and each surface switches to the fixed
 * Metallic constants whenever isMetallic3D is true. Only the rate and share buttons act on their
 * own, by starting Android activities through the current Context.
 */
package com.example.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.LocalAppTheme
import com.example.ui.theme.MetallicBorderSilver
import com.example.ui.theme.MetallicCardDark
import com.example.ui.theme.MetallicDarkBg
import com.example.ui.theme.MetallicSurfaceDark
import com.example.ui.theme.MetallicTextWhite

/**
 * Cards appear in exactly this list order, and each key becomes part of that card's test tag. Only
 * custom and times_tables pass a third argument; this screen reads key and title and otherwise
 * forwards the whole item unchanged.
 */
val CATEGORIES = listOf(
    CategoryItem("addition", "Addition"),
    CategoryItem("subtraction", "Subtraktion"),
    CategoryItem("multiplication", "Multiplikation"),
    CategoryItem("division", "Division"),
    CategoryItem("custom", "Anpassbar", true),
    CategoryItem("times_tables", "Einmaleins", true),
    CategoryItem("add_sub", "Addition & Subtraktion"),
    CategoryItem("mult_div", "Multiplikation & Division"),
    CategoryItem("mixed", "Gemischt"),
    CategoryItem("arithmetic_memory", "Arithmetischer Speicher"),
    CategoryItem("square_exp", "Quadratwurzel & Exponent")
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    onSelectCategory: (CategoryItem) -> Unit,
    onOpenSettings: () -> Unit
) {
    // The context is captured here because the click lambdas below run outside composition, where
    // LocalContext cannot be read; it supplies both startActivity and the package name for the
    // store link.
    val context = LocalContext.current
    // Every colour decision below branches on this theme, so switching the provided theme restyles
    // the whole screen on the next recomposition.
    val appTheme = LocalAppTheme.current

    // Scaffold measures both bars and reports their heights through innerPadding, which the body
    // column applies so its content is not drawn under them.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "Zahlenwerk-Mathe 26",
                        color = appTheme.onPrimary,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center
                    )
                },
                actions = {
                    IconButton(
                        onClick = onOpenSettings,
                        modifier = Modifier.testTag("settings_button")
                    ) {
                        Icon(
                            imageVector = Icons.Default.Settings,
                            contentDescription = "Settings",
                            tint = appTheme.onPrimary
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = appTheme.primary
                ),
                modifier = Modifier.shadow(4.dp)
            )
        },
        bottomBar = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .background(appTheme.primary)
                    .border(0.5.dp, if (appTheme.isMetallic3D) MetallicBorderSilver else appTheme.cardStroke)
                    .shadow(4.dp),
                contentAlignment = Alignment.Center
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    IconButton(onClick = {
                        // App bewerten
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")))
                    }) {
                        Icon(
                            imageVector = Icons.Default.Favorite,
                            contentDescription = "Rate",
                            tint = appTheme.onPrimary
                        )
                    }
                    Spacer(Modifier.width(32.dp))
                    // The share text is sent as plain text, and wrapping it in createChooser makes
                    // Android show the app picker each time instead of reusing a remembered
                    // default.
                    IconButton(onClick = {
                        val shareIntent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, "Zahlenwerk-Mathe 26 - Trainiere dein Gehirn mit Kopfrechnen!")
                        }
                        context.startActivity(Intent.createChooser(shareIntent, "Teilen Zahlenwerk-Mathe 26"))
                    }) {
                        Icon(
                            imageVector = Icons.Default.Share,
                            contentDescription = "Share",
                            tint = appTheme.onPrimary
                        )
                    }
                }
            }
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .then(
                    if (appTheme.isMetallic3D) {
                        // The three-stop gradient runs dark to surface to dark, so the middle of
                        // the screen is lightest and both edges match MetallicDarkBg.
                        Modifier.background(
                            Brush.verticalGradient(
                                listOf(
                                    MetallicDarkBg,
                                    MetallicSurfaceDark,
                                    MetallicDarkBg
                                )
                            )
                        )
                    } else {
                        // Non-metallic themes get a flat background. In both branches the
                        // background sits before verticalScroll in the chain, so it stays fixed
                        // while the cards scroll over it.
                        Modifier.background(appTheme.background)
                    }
                )
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // This card has an empty body; it only reserves a 110 dp framed block above the
            // categories, using the same border and colour rules as the category cards.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(110.dp)
                    .shadow(8.dp, RoundedCornerShape(16.dp))
                    .border(1.5.dp, if (appTheme.isMetallic3D) MetallicBorderSilver else appTheme.cardStroke, RoundedCornerShape(16.dp)),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (appTheme.isMetallic3D) MetallicCardDark else appTheme.cardBackground
                )
            ) {
            }

            // Because the column also adds 12 dp between children, the gap from the header card to
            // the first category is 12 + 4 + 12 = 28 dp.
            Spacer(Modifier.height(4.dp))

            // remember is called inside the loop, so Compose ties each card's pressed state to its
            // position in the call order; this works because CATEGORIES never changes size or
            // order at runtime.
            CATEGORIES.forEach { cat ->
                var isPressed by remember { mutableStateOf(false) }
                // Animates between full size and 96 percent with the default spring, so a 50 dp
                // tall card shrinks to 48 dp when pressed.
                val animatedScale by animateFloatAsState(
                    targetValue = if (isPressed) 0.96f else 1f,
                    label = "3d_press_scale"
                )
                
                // The tag joins a fixed prefix and the key, so the times tables card is found in
                // tests as category_btn_times_tables.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .scale(animatedScale)
                        .testTag("category_btn_${cat.key}")
                        .clickable {
                            // The flag is set before the callback so the shrink animation is
                            // already targeted when the caller reacts to the tap. Nothing here
                            // sets it back to false, so the card keeps the 0.96 scale until it
                            // leaves composition and its remembered state is dropped.
                            isPressed = true
                            onSelectCategory(cat)
                        }
                        .border(1.dp, if (appTheme.isMetallic3D) MetallicBorderSilver else appTheme.cardStroke, RoundedCornerShape(12.dp))
                        .shadow(4.dp, RoundedCornerShape(12.dp)),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (appTheme.isMetallic3D) MetallicCardDark else appTheme.cardBackground
                    )
                ) {
                    // The inner Box fills the card so its background covers the card's container
                    // colour; in metallic mode this adds a top-to-bottom gradient ending in
                    // MetallicSurfaceDark.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .then(
                                if (appTheme.isMetallic3D) {
                                    Modifier.background(
                                        Brush.verticalGradient(
                                            listOf(
                                                Color(0xFF333A42),
                                                MetallicSurfaceDark
                                            )
                                        )
                                    )
                                } else {
                                    // Outside metallic mode this repeats the card's container
                                    // colour, so the card looks flat.
                                    Modifier.background(appTheme.cardBackground)
                                }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // The title is centred both ways, by the Box's contentAlignment and by
                        // TextAlign, so long titles that wrap stay centred.
                        Text(
                            text = cat.title,
                            color = if (appTheme.isMetallic3D) MetallicTextWhite else appTheme.cardContent,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
            // Together with the 12 dp spacing and the 16 dp bottom padding, this leaves 12 + 16 +
            // 16 = 44 dp below the last card once the list is scrolled to its end.
            Spacer(Modifier.height(16.dp))
        }
    }
}
