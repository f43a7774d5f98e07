/*
 * Draws a fixed-height white card with a light grid, then a line chart of workout durations on a
 * Compose Canvas. With two or more results, each duration is scaled between the smallest and
 * largest value into a padded area and plotted in list order, joined by a path with a dot at each
 * point. With fewer results, a fixed list of height fractions is drawn across the full width in
 * the same colors. The grid is drawn first, so the line and dots sit on top of it.
 */
package com.example.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.example.data.model.WorkoutResult

@Composable
fun ProgressTrendChart(results: List<WorkoutResult>, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(180.dp)
            .background(Color.White, RoundedCornerShape(4.dp))
            .border(1.dp, Color(0xFFE2E8F0), RoundedCornerShape(4.dp))
            .padding(8.dp)
    ) {
        // The Canvas matches the Box after its 8.dp padding, so size below is the inner area, not
        // the full card.
        Canvas(modifier = Modifier.matchParentSize()) {
            val cw = size.width
            val ch = size.height

            // Draw Grid Lines
            val cols = 10
            val rows = 8
            // Width 300 gives colStep 30, so vertical lines fall at 0, 30, … 300.
            val colStep = cw / cols
            val rowStep = ch / rows

            val gridColor = Color(0xFFE0E6ED)
            // The inclusive range draws cols + 1 lines, so both outer edges get a line.
            for (i in 0..cols) {
                drawLine(
                    color = gridColor,
                    start = Offset(i * colStep, 0f),
                    end = Offset(i * colStep, ch),
                    strokeWidth = 1f
                )
            }
            for (i in 0..rows) {
                drawLine(
                    color = gridColor,
                    start = Offset(0f, i * rowStep),
                    end = Offset(cw, i * rowStep),
                    strokeWidth = 1f
                )
            }

            if (results.size >= 2) {
                // Find max/min times to auto-scale graph axis
                val durations = results.map { it.durationMs.toFloat() }
                val minVal = durations.minOrNull() ?: 10000f
                // Keeping max at least 1000 above min stops the division below from being by zero:
                // if every duration is 5000, max becomes 6000 and every point gets normalizedY 0.
                val maxVal = (durations.maxOrNull() ?: 20000f).coerceAtLeast(minVal + 1000f)
                val padX = 16f
                val padY = 16f

                // Transform workout points to Canvas Offsets
                val xRange = cw - 2 * padX
                val yRange = ch - 2 * padY
                // The index / (size - 1) ratio runs from 0 to 1 and never divides by zero, since
                // this branch needs two results; with three results and cw 300, x is 16, 150 and
                // 284.
                val points = results.mapIndexed { index, result ->
                    val x = padX + (index.toFloat() / (results.size - 1)) * xRange
                    // Shorter durations map to smaller y, so faster results sit higher on the chart
                    val normalizedY = (result.durationMs.toFloat() - minVal) / (maxVal - minVal)
                    // With min 4000, max 6000 and ch 164, a 5000 ms result gives normalizedY 0.5
                    // and y = 16 + 0.5 * 132 = 82.
                    val y = padY + normalizedY * yRange
                    Offset(x, y)
                }

                // Draw Main connecting line path
                val linePath = Path()
                // points[0] always exists here, because this branch needs at least two results.
                linePath.moveTo(points[0].x, points[0].y)
                for (i in 1 until points.size) {
                    linePath.lineTo(points[i].x, points[i].y)
                }
                drawPath(
                    path = linePath,
                    color = Color(0xFF0277BD),
                    style = Stroke(width = 3.dp.toPx())
                )

                // Draw Nodes
                points.forEach { pt ->
                    drawCircle(
                        color = Color(0xFF01579B),
                        radius = 4.dp.toPx(),
                        center = pt
                    )
                }
            } else {
                // Too few results: draw a sample trend line instead
                val samples = listOf(0.7f, 0.75f, 0.82f, 0.73f, 0.65f, 0.62f, 0.52f, 0.45f, 0.48f, 0.38f, 0.32f, 0.30f, 0.22f)
                // Thirteen samples give twelve steps, so the last point lands on the right edge at
                // x = cw.
                val xStep = cw / (samples.size - 1)
                // These points use no padding, so a fraction such as 0.22 sits 22% of the height
                // down from the top edge.
                val points = samples.mapIndexed { index, valY ->
                    Offset(index * xStep, ch * valY)
                }
                val samplePath = Path()
                samplePath.moveTo(points[0].x, points[0].y)
                for (i in 1 until points.size) {
                    samplePath.lineTo(points[i].x, points[i].y)
                }
                drawPath(
                    path = samplePath,
                    color = Color(0xFF0277BD),
                    style = Stroke(width = 2.5f.dp.toPx())
                )
                // Dots are drawn after the path so they cover the line joints.
                points.forEach { pt ->
                    drawCircle(
                        color = Color(0xFF01579B),
                        radius = 3.5f.dp.toPx(),
                        center = pt
                    )
                }
            }
        }
    }
}
