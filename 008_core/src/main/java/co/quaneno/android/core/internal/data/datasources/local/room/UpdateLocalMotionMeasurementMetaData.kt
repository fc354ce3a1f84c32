/*
 * Merges user-entered note, tags, assistive device and level of assistance into a measurement's
 * metadata, looked up by uuid. It serializes the result to JSON with Gson, writes it through the
 * DAO and logs whether any row changed. When there is no stored metadata, it builds the metadata
 * from the input alone.
 */
package co.quaneno.android.core.internal.data.datasources.local.room

import co.quaneno.android.core.external.models.OSTUserInputMetaData
import co.quaneno.android.core.external.models.measurement.OSTMeasurementMetadata
import com.google.gson.Gson

internal suspend fun RoomLocalDataSource.updateLocalMotionMeasurementMetaData(
    uuid: String,
    userInputMetaData: OSTUserInputMetaData
) {
    val currentMotionMeasurement = motionMeasurementDao.getMotionMeasurement(uuid)

    // This branch runs only when both the measurement and its metadata exist; otherwise the run
    // block below builds fresh metadata.
    currentMotionMeasurement?.metadata?.let { currentMetaData ->
        val currentNote = userInputMetaData.note ?: currentMetaData.note
        val currentTags = userInputMetaData.tags ?: currentMetaData.tags
        val currentAssistiveDevice =
            userInputMetaData.assistiveDevice?.value ?: currentMetaData.assistiveDevice
        val currentLevelOfAssistance =
            userInputMetaData.levelOfAssistance?.value ?: currentMetaData.levelOfAssistance

        // Fields the user did not touch keep their stored values
        val updatedMetaData = currentMetaData.copy(
            note = currentNote,
            tags = currentTags,
            assistiveDevice = currentAssistiveDevice,
            levelOfAssistance = currentLevelOfAssistance
        )

        val metaDataString = Gson().toJson(updatedMetaData)
        val updateResult = motionMeasurementDao.updateMetadata(uuid, metaDataString)
        // The update counts as successful only when updateMetadata reports at least one affected
        // row.
        val success = updateResult > 0

        logger.d(
            TAG,
            "updateLocalMotionMeasurementMetaData - uuid=$uuid, success=$success, metaData=$updatedMetaData"
        )
    } ?: run {
        // With nothing stored to fall back on, missing tags become an empty list and the other
        // missing fields stay null.
        val updatedMetaData = OSTMeasurementMetadata(
            note = userInputMetaData.note,
            tags = userInputMetaData.tags ?: emptyList(),
            assistiveDevice = userInputMetaData.assistiveDevice?.value,
            levelOfAssistance = userInputMetaData.levelOfAssistance?.value
        )

        val metaDataString = Gson().toJson(updatedMetaData)
        val updateResult = motionMeasurementDao.updateMetadata(uuid, metaDataString)
        val success = updateResult > 0

        logger.d(
            TAG,
            "updateLocalMotionMeasurementMetaData - uuid=$uuid, success=$success, metaData=$updatedMetaData"
        )
    }
}
