/*
 * A serializable class with no properties, which encodes as an empty JSON object.
 */
package com.lornelix.common.data

import kotlinx.serialization.Serializable

@Serializable
class TipAction
