/*
 * Reads one type's categories as a Flow that Room re-emits after every change to the table, and
 * writes categories in batches.
 */
package com.os.player.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.os.player.data.models.Category
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryDao {
    @Query("SELECT * FROM categories WHERE type = :type")
    fun getCategoriesByType(type: String): Flow<List<Category>>

    /**
     * REPLACE removes a row that has the same primary key and then inserts the new row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategories(categories: List<Category>)

    @Update
    suspend fun updateCategories(categories: List<Category>)

    @Query("DELETE FROM categories")
    suspend fun clearAll()
}
