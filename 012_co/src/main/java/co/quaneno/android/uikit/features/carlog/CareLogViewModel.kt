/*
 * Holds the care log screen state as a Compose list of ActivityItem rows plus a title and the
 * current list type, all filled from OneStep reads. Each loader runs in viewModelScope, reads its
 * data, then clears and refills activityItems and sets title and listType in one step with no
 * suspension between them. When several loads overlap, the one that finishes last decides what is
 * shown. refreshList uses listType to rerun whichever loader last completed.
 */
package co.quaneno.android.uikit.features.carlog

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.quaneno.android.core.external.OneStep
import co.quaneno.android.core.external.models.aggregate.AggregatedTimedDataRequest
import co.quaneno.android.core.external.models.aggregate.TimeRangeSlicer
import co.quaneno.android.core.motionLab.OSTMotionMeasurement

import kotlinx.coroutines.launch

class CareLogViewModel : ViewModel() {

  /**
   * Each value maps to exactly one loader in refreshList, and that loader writes the same value
   * back into listType once its data is in.
   */
  enum class ListType {
    ALL_WALKS, MOTION_MEASUREMENTS, BACKGROUND_RECORDS, DAILY_BG_WALKS, HOURLY_BG_WALKS
  }

  /**
   * The list is mutated in place, so the old rows stay visible until new data has been read.
   */
  val activityItems: SnapshotStateList<ActivityItem> = mutableStateListOf()
  val listType = mutableStateOf(ListType.ALL_WALKS)
  val title = mutableStateOf("Care Log")

  init {
    // Starts the combined view at construction, matching the initial ALL_WALKS value of listType.
    fetchInappAndBgMeasurements()
  }


  // Refresh the list based on the current list type.
  fun refreshList() {
    when (this.listType.value) {
      ListType.ALL_WALKS -> fetchInappAndBgMeasurements()
      ListType.MOTION_MEASUREMENTS -> emitMotionMeasurements()
      ListType.BACKGROUND_RECORDS -> emitBackgroundRecords()
      ListType.DAILY_BG_WALKS -> emitDailyBgWalks()
      ListType.HOURLY_BG_WALKS -> emitHourlyBgWalks()
    }
  }

  /**
   * The nullable result from OneStep is returned unchanged and does not touch activityItems.
   */
  suspend fun fetchMeasurement(uuid: String): OSTMotionMeasurement? {
    return OneStep.readSingleMotionMeasurement(uuid)
  }

  // INAPP and BG
  private fun fetchInappAndBgMeasurements() {
    viewModelScope.launch {
      // Both reads run one after the other inside the same coroutine, so the list is only rebuilt
      // after both have returned.
      val hourlyBgRecords =
        OneStep.aggregateBackgroundRecords(AggregatedTimedDataRequest(TimeRangeSlicer.HOUR))
          .map { ActivityItem(it) }

      val inAppWalks = OneStep.readMotionMeasurements().map { ActivityItem(it) }

      activityItems.clear()
      activityItems.addAll(hourlyBgRecords)
      activityItems.addAll(inAppWalks)
      // The sort puts the oldest first, unlike the other views, which are newest first; lists of
      // zero or one item skip it.
      if (activityItems.size > 1) {
        activityItems.sortBy { it.startTime }
      }
      title.value = "Hourly Background records \n And All in app walks"
      listType.value = ListType.ALL_WALKS
    }
  }

  // Emits a list of motion measurements, newest first.
  fun emitMotionMeasurements() {
    viewModelScope.launch {
      val measurements = OneStep.readMotionMeasurements().map { ActivityItem(it) }
      activityItems.clear()
      // sortedByDescending builds a sorted copy, which then fills the cleared list.
      activityItems.addAll(measurements.sortedByDescending { it.startTime })
      title.value = "All motion measurements"
      listType.value = ListType.MOTION_MEASUREMENTS
    }
  }

  // Emits a list of raw background records, newest first.
  fun emitBackgroundRecords() {
    viewModelScope.launch {
      val backgroundRecords = OneStep.rawBackgroundRecords().map { ActivityItem(it) }
      activityItems.clear()
      activityItems.addAll(backgroundRecords.sortedByDescending { it.startTime })
      title.value = "All Background records"
      listType.value = ListType.BACKGROUND_RECORDS
    }
  }

  // Emits a list of background records aggregated by day, newest first.
  fun emitDailyBgWalks() {
    viewModelScope.launch {
      val dailyLocalActivities =
        OneStep.aggregateBackgroundRecords(AggregatedTimedDataRequest(TimeRangeSlicer.DAY))
          .map { ActivityItem(it) }
      activityItems.clear()
      activityItems.addAll(dailyLocalActivities.sortedByDescending { it.startTime })
      title.value = "Daily Background records"
      listType.value = ListType.DAILY_BG_WALKS
    }
  }

  // Emits a list of background records aggregated by hour, newest first.
  fun emitHourlyBgWalks() {
    viewModelScope.launch {
      viewModelScope.launch {
        // HOUR slicing gives the same rows that the combined view mixes with in-app walks.
        val hourlyLocalActivities =
          OneStep.aggregateBackgroundRecords(AggregatedTimedDataRequest(TimeRangeSlicer.HOUR))
            .map { ActivityItem(it) }
        activityItems.clear()
        activityItems.addAll(hourlyLocalActivities.sortedByDescending { it.startTime })
        title.value = "Hourly Background records"
        listType.value = ListType.HOURLY_BG_WALKS
      }
    }
  }

  // Emits a list of all in-app walks and hourly background records.
  fun emitAllWalks() {
    // A public entry point to the same loader that init and refreshList use for ALL_WALKS.
    fetchInappAndBgMeasurements()
  }
}
