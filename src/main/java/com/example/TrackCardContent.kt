/*
 * Renders the body of a compact track card: the track title on one line, then a row with the
 * track's category and a play icon. The class holds the track, a text scale factor and a font
 * family, and invoking it from a composable lays out that content. Text sizes scale with
 * sizeMultiplier, while the padding, spacing and icon size stay fixed in dp.
 */
package com.example

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircleFilled
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.Track

internal class TrackCardContent(
    private val track: Track,
    private val sizeMultiplier: Float,
    private val currentFont: FontFamily,
) {

    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title is bold and cut to one line with an ellipsis; at a sizeMultiplier of 1.5
            // its size is 12 × 1.5 = 18 sp.
            Text(
                text = track.title,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = (12 * sizeMultiplier).sp,
                fontWeight = FontWeight.Bold,
                fontFamily = currentFont,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The gap between the title and the row is a fixed 4 dp that does not scale.
            Spacer(Modifier.height(4.dp))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The category is drawn at 10 sp times the multiplier, so 15 sp at 1.5, and
                // SpaceBetween keeps it at the start of the row.
                Text(
                    text = track.categoryPersian,
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = (10 * sizeMultiplier).sp,
                    fontFamily = currentFont
                )
                // The icon stays 24 dp for any sizeMultiplier, and SpaceBetween pushes it to the
                // end of the row.
                Icon(
                    Icons.Filled.PlayCircleFilled,
                    contentDescription = "Play",
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}
