/*
 * Immutable pairing of a QueryConverter with a TaggedHolder, both fixed at construction and
 * exposed as the fields converter and serializer.
 */
package app.annotations;

import app.cards.query.QueryConverter;

import app.measurement.TaggedHolder;

public final class ConverterPair {
    public final QueryConverter converter;
    public final TaggedHolder serializer;

    public ConverterPair(QueryConverter queryConverter, TaggedHolder taggedHolder) {
        this.converter = queryConverter;
        this.serializer = taggedHolder;
    }
}
