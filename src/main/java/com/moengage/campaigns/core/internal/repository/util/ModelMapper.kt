/*
 * Converts between the click model and its database entity. Each nested object is encoded to JSON
 * text with the shared default Json instance on the way in and decoded on the way out, while id
 * and click time pass through unchanged. The two methods must stay inverses, so a field added to
 * one needs the same serializer in the other.
 */
package com.moengage.campaigns.core.internal.repository.util

import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickDebugMetaData
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickMeta
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickMetaData
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkParams
import com.moengage.campaigns.core.internal.repository.entity.ulink.UniversalLinkClickMetaEntity
import com.moengage.core.internal.utils.defaultJsonSerializer
import kotlinx.serialization.builtins.nullable

/**
 * Maps clicks to their stored form, where each part is kept as JSON text (no debug meta as
 * `null`).
 */
internal class ModelMapper {

    /**
     * Both methods share this nullable serializer, so the text written for a missing debug meta is
     * exactly what decoding expects.
     */
    private val debugMetaSerializer = UniversalLinkClickDebugMetaData.serializer().nullable

    fun universalClickMetaToMetaEntity(meta: UniversalLinkClickMeta) = UniversalLinkClickMetaEntity(
        id = meta.id,
        campaignInfo = defaultJsonSerializer.encodeToString(UniversalLinkParams.serializer(), meta.campaignInfo),
        clickTimestamp = meta.destinationTimeInMillis,
        debugMeta = defaultJsonSerializer.encodeToString(debugMetaSerializer, meta.debugMeta),
        meta = defaultJsonSerializer.encodeToString(UniversalLinkClickMetaData.serializer(), meta.metaData)
    )

    /**
     * Decoding throws SerializationException on text that does not fit a model, so one malformed
     * column fails the whole mapping of that row.
     */
    fun universalClickMetaEntityToClickMeta(entity: UniversalLinkClickMetaEntity) = UniversalLinkClickMeta(
        id = entity.id,
        campaignInfo = defaultJsonSerializer.decodeFromString(UniversalLinkParams.serializer(), entity.campaignInfo),
        destinationTimeInMillis = entity.clickTimestamp,
        debugMeta = defaultJsonSerializer.decodeFromString(debugMetaSerializer, entity.debugMeta),
        metaData = defaultJsonSerializer.decodeFromString(UniversalLinkClickMetaData.serializer(), entity.meta)
    )
}
