package com.os.player.ui.viewmodel

import com.os.player.data.models.Movie

// The names the combine transforms sort with, for the comparators of this folder.
internal typealias LiveRecentComparator = ChannelLastWatchedDescComparator
internal typealias LiveSortOrderComparator = ChannelSortOrderComparator
internal typealias LiveDefaultComparator = ChannelNumComparator
internal typealias LiveNameAscComparator = ChannelNameComparator
internal typealias LiveNameDescComparator = ChannelNameDescComparator
internal typealias VodNewComparator = CurrentVodStreamsAddedComparator<Movie>
internal typealias VodRecentComparator = CurrentVodStreamsLastWatchedComparator<Movie>
internal typealias VodDefaultComparator = CurrentVodStreamsAddedComparator2<Movie>
internal typealias VodRecentOrderComparator = CurrentVodStreamsAddedComparator3<Movie>
internal typealias VodRatingComparator = CurrentVodStreamsRatingComparator<Movie>
internal typealias VodNameAscComparator = CurrentVodStreamsNameComparator<Movie>
internal typealias VodNameDescComparator = CurrentVodStreamsNameDescendingComparator<Movie>
