/*
 * Two SerializerLookup extensions return the strategy that decodeWidget or encodeStatus finds, and
 * call SerializationErrors with the text or value class and the descriptor when the lookup returns
 * null.
 */
package app.serial

import app.codec.Decoder
import app.codec.Encoder
import app.lookup.SerializationErrors
import app.lookup.SerializerLookup

fun SerializerLookup.decodeWidgetOrThrow(
    decoder: Decoder,
    text: String?
): DecodingStrategy = decodeWidget(decoder, text)
    ?: SerializationErrors.missingDecoder(text, descriptor)

fun SerializerLookup.encodeStatusOrThrow(
    encoder: Encoder,
    value: Any
): EncodingStrategy = encodeStatus(encoder, value)
    ?: SerializationErrors.unknownEncoder(value::class, descriptor)
