/*
 * Merges user-entered metadata into the stored metadata of one motion measurement and writes it
 * back. The row is read by uuid and each non-null input field is laid over the stored metadata, or
 * fresh metadata is built when none exists. The result is serialized with Gson into the metadata
 * column, and whether any row changed is logged.
 */
package co.quaneno.android.core.internal.data.datasources.local.room

import co.quaneno.android.core.external.models.OSTUserInputMetaData
import co.quaneno.android.core.motionLab.OSTMeasurementMetadata

import com.google.gson.Gson

// MARK: - System Functions

internal suspend fun RoomLocalDataSource.updateLocalMotionMeasurementMetaDataBlock(
    uuid: String,
    userInputMetaData: OSTUserInputMetaData
) {
    // If no row has this uuid, the result is null and metadata is built from the input alone, but
    // the later update then matches no rows. With the copy path, a null input field keeps the
    // stored value (input note null, stored "x" gives "x"), so no field can be cleared here.
    val motionMeasurement = motionMeasurementDao.getMotionMeasurement(uuid)
    
    // Get existing metadata or create new one
    val existingMetaData = motionMeasurement?.metadata

    // Update values starting from existing metadata if available
    val updatedMetaData = existingMetaData?.let { existing ->
        existing.copy(
            note = userInputMetaData.note ?: existing.note,
            tags = userInputMetaData.tags ?: existing.tags,
            assistiveDevice = userInputMetaData.assistiveDevice?.value ?: existing.assistiveDevice,
            levelOfAssistance = userInputMetaData.levelOfAssistance?.value ?: existing.levelOfAssistance,
            walkCourseLength = userInputMetaData.walkCourseLength ?: existing.walkCourseLength
        )
    } ?: OSTMeasurementMetadata(
            note = userInputMetaData.note,
            tags = userInputMetaData.tags ?: emptyList(),
            assistiveDevice = userInputMetaData.assistiveDevice?.value,
            levelOfAssistance = userInputMetaData.levelOfAssistance?.value,
            walkCourseLength = userInputMetaData.walkCourseLength,
        )
    
    // Save updated metadata as JSON string
    val metaDataJson = Gson().toJson(updatedMetaData)
    val rowsUpdated = motionMeasurementDao.updateMetadata(
        uuid = uuid,
        metadata = metaDataJson
    )
    // Success is only logged: the function returns Unit and throws nothing on zero rows, so
    // callers cannot detect a missing measurement.
    val success = rowsUpdated > 0
    logger.d(TAG, "updateLocalMotionMeasurementMetaData - uuid=$uuid, success=$success, metaData=$updatedMetaData")
}
