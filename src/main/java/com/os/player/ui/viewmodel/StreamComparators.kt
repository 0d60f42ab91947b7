package com.os.player.ui.viewmodel

// The names the combine transforms sort with, for the comparators of this folder.
internal typealias LiveRecentComparator = ChannelLastWatchedDescComparator
internal typealias LiveSortOrderComparator = ChannelSortOrderComparator
internal typealias LiveDefaultComparator = ChannelNumComparator
internal typealias LiveNameAscComparator = ChannelNameComparator
internal typealias LiveNameDescComparator = ChannelNameDescComparator
