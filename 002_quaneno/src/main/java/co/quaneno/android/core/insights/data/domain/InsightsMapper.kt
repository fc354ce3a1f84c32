/*
 * Converts the remote DTOs for norms, parameter metadata and insights into domain models. The norm
 * and metadata mappers skip any entry whose parameter name does not resolve and collect the rest
 * into maps keyed by OSTParamName. The norms mapper hands its nested color ranges and boolean
 * norms to the two helper mappers below it.
 */
package co.quaneno.android.core.insights.data.domain

import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.common.data.domain.toActivityType
import co.quaneno.android.core.insights.OSTInsight
import co.quaneno.android.core.insights.OSTInsightsData
import co.quaneno.android.core.insights.OSTNormPart
import co.quaneno.android.core.insights.OSTParameterMetadata
import co.quaneno.android.core.insights.data.remote.dto.BooleanNorms
import co.quaneno.android.core.insights.data.remote.dto.DiscreteColors
import co.quaneno.android.core.insights.data.remote.dto.InsightsDto
import co.quaneno.android.core.insights.data.remote.dto.NormsDto
import co.quaneno.android.core.insights.data.remote.dto.ParametersDto
import co.quaneno.android.core.insights.toInsightType
import co.quaneno.android.core.insights.toIntent
import co.quaneno.android.core.toParamName

/**
 * If two DTOs resolve to the same parameter name, toMap keeps the later entry.
 */
fun NormsDto.asDomainModel(): Map<OSTParamName, InternalNorm> =
    normDtos.mapNotNull { dto ->
        val activity = dto.paramName.toParamName() ?: return@mapNotNull null
        // Unlike the metadata mapper, a null activity type does not drop the norm here; only an
        // unknown parameter name does.
        activity to
            InternalNorm(
                dto.activity.toActivityType(),
                dto.lowLimit,
                dto.highLimit,
                dto.discreteColors?.asDomainModel(),
                dto.booleanNorms?.asDomainModel(),
            )
    }.toMap()

/**
 * A null parts list stays null rather than becoming an empty list.
 */
fun DiscreteColors.asDomainModel() =
    RangeColors(
        units,
        parts?.map { part ->
            OSTNormPart(part.start, part.end, part.color, part.includeStart, part.includeEnd)
        },
    )

fun BooleanNorms.asDomainModel() =
    GreenSystemNorms(
        unit,
        greenSystem.toGreenSystem(),
        above,
        below,
        inside,
        outside,
    )

/**
 * An entry is kept only when both the parameter name and the activity type resolve. For duplicate
 * names, the last entry wins.
 */
fun ParametersDto.asDomainModel(): Map<OSTParamName, OSTParameterMetadata> =
    parameters.mapNotNull {
        val paramName = it.paramName.toParamName()
        val activityType = it.activity.toActivityType()
        if (paramName == null || activityType == null) {
            return@mapNotNull null
        }

        paramName to
            OSTParameterMetadata(
                activityType,
                it.displayName,
                it.units,
                it.imperialUnits,
                it.category,
                it.lowRange,
                it.sortKey,
                it.isMainParam,
                it.highRange,
                it.roundDigits,
                it.imperialRoundDigits,
            )
    }.toMap()

/**
 * Insights are never filtered, so the output list has as many entries as the DTO list, in the same
 * order.
 */
fun InsightsDto.asDomainModel() =
    OSTInsightsData(
        uuid = uuid,
        insights = insights.map {
            // A missing intent in the DTO maps to a null intent.
            OSTInsight(
                paramName = it.paramName?.toParamName(), // Since the paramname is nullable, participants will have to handle this.
                textMarkdown = it.textMarkdown,
                intent = it.intent?.toIntent(),
                insightType = it.insightType.toInsightType(),
                rank = it.rank
            )
        }
    )
