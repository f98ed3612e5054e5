/*
 * Room data access for the assets table. It has replacing inserts, a lookup by assetId, a count of
 * the contentAssetsCrossRef rows that name an asset, and a single delete.
 */
package com.landeto.readerShellApp.avalon.data.database.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentAssetEntity

@Dao
interface AssetDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(asset: AssignmentAssetEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(assets: List<AssignmentAssetEntity>)

    /**
     * Room returns null when no asset row has withAssetId.
     */
    @Query("SELECT * FROM assets WHERE assetId =:withAssetId")
    suspend fun getAsset(withAssetId: String): AssignmentAssetEntity?

    @Query("SELECT COUNT(*) FROM contentAssetsCrossRef WHERE assetId =:forAssetId")
    suspend fun getContentCount(forAssetId: String): Int

    @Delete
    suspend fun delete(asset: AssignmentAssetEntity)
}
