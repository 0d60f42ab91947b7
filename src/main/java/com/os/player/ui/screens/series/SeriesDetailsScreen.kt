/*
 * Builds a TV series details screen as a Compose function. A 300dp left column holds a poster box,
 * a rating line, credits and a plot. A right column that takes the remaining width shows the
 * title, a row of season buttons and a list of episode buttons. The only state is selectedSeason:
 * a season button writes it, and the "Episodes for" heading reads it, so that heading recomposes
 * on each press.
 */
package com.os.player.ui.screens.series

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyRow
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import androidx.compose.foundation.lazy.LazyColumn

@Composable
fun SeriesDetailsScreen() {
    // Starts at "Season 1", the same label the first season button (index 0) would set. remember
    // keeps the value across recompositions of this function, but it is lost when the screen
    // leaves the composition.
    var selectedSeason by remember { mutableStateOf("Season 1") }

    // The gradient runs from the first colour at the top to the last at the bottom. Padding comes
    // after background in the chain, so the gradient fills the whole screen while the content is
    // inset by 32dp.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFF16213E),
                        Color(0xFF0F1923),
                        Color(0xFF0A0A0F)
                    )
                )
            )
            .padding(32.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Left Side: Poster & Details
        Column(
            modifier = Modifier
                .width(300.dp)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Poster Placeholder
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(400.dp)
                    .background(Color.DarkGray),
                contentAlignment = Alignment.TopStart
            ) {
                 // Modifier.align in the Box scope overrides the box's TopStart contentAlignment
                 // for this child only, so the label sits centred in the 400dp box.
                 Text(text = "Series Poster", color = Color.White, modifier = Modifier.align(Alignment.Center))
            }
            
            Spacer(modifier = Modifier.height(16.dp))
            
            Text(text = "\u2605 TMDB: 9.0/10", color = Color.Yellow)
            Text(text = "Genre: Crime, Drama", color = Color.LightGray)
            Text(text = "Director: Vince Gilligan", color = Color.LightGray)
            Text(text = "Cast: Bryan Cranston, Aaron Paul", color = Color.LightGray)
            
            Spacer(modifier = Modifier.height(16.dp))
            
            Text(text = "Plot: A chemistry teacher diagnosed with cancer turns to manufacturing and selling methamphetamine.", color = Color.White)
        }
        
        // Gap between the columns; with weight(1f), the right column gets whatever width is left
        // after the 300dp column, this 32dp gap and the outer padding.
        Spacer(modifier = Modifier.width(32.dp))
        
        // Right Side: Tabs & Episodes
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Breaking Bad",
                color = Color.White,
                style = MaterialTheme.typography.displayMedium
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Tabs / Season Selector
            TvLazyRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Indices 0 to 4 give the labels "Season 1" to "Season 5". Each onClick lambda
                // captures its own season string, so pressing the third button sets "Season 3".
                items(5) { index ->
                    val season = "Season ${index + 1}"
                    Button(onClick = { selectedSeason = season }) {
                        Text(season)
                    }
                }
            }
            
            Spacer(modifier = Modifier.height(24.dp))
            
            // This is the only place that reads selectedSeason, so it is the text that changes
            // when a season button is pressed.
            Text(
                text = "Episodes for $selectedSeason",
                color = Color.White,
                style = MaterialTheme.typography.titleLarge
            )
            
            Spacer(modifier = Modifier.height(16.dp))
            
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Indices 0 to 9 give rows labelled E1 to E10. The list does not read
                // selectedSeason, so the same ten rows show for every season.
                items(10) { index ->
                    Button(
                        onClick = { /* Handle Play Action */ },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Column(modifier = Modifier.fillMaxWidth()) {
                            Text("E${index + 1} - Episode Title ${index + 1}", style = MaterialTheme.typography.titleSmall)
                            // maxLines = 2 caps each description at two lines, which keeps the
                            // rows at a steady height.
                            Text("Description of the episode...", maxLines = 2)
                        }
                    }
                }
            }
        }
    }
}
