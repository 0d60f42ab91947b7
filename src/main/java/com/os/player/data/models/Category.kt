package com.os.player.data.models

import androidx.room.Entity
import com.google.gson.annotations.SerializedName

// One table for the live, VOD and series categories: type tells them apart.
@Entity(tableName = "categories", primaryKeys = ["categoryId", "type"])
data class Category(
    @SerializedName("category_name") val categoryName: String? = null,
    @SerializedName("category_id") val categoryId: String = "",
    val type: String = "",
    val isHidden: Boolean = false,
    val isLocked: Boolean = false,
    val sortOrder: Int = 0,
    val categoryCount: Int? = null
) {
    val id: String get() = categoryId
    val name: String get() = categoryName ?: ""
    val categoryType: String get() = type
}
