// Stand-in for Mojang's Codec: encodes a value to plain Java values (numbers and lists) and decodes it back.
package com.mojang.serialization;

import java.util.List;
import java.util.function.Function;

public interface Codec<A> {

	/**
	 * Casting throws ClassCastException on a wrong type, unlike Mojang's Codec, which reports an
	 * error DataResult.
	 */
	Codec<Integer> INT = of(value -> value, Integer.class::cast);
	Codec<Long> LONG = of(value -> value, Long.class::cast);

	Object encode(A value);

	A decode(Object encoded);

	default Codec<List<A>> listOf() {
		return of(list -> list.stream().map(this::encode).toList(),
				encoded -> ((List<?>) encoded).stream().map(this::decode).toList());
	}

	default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		return of(value -> this.encode(from.apply(value)), encoded -> to.apply(this.decode(encoded)));
	}

	private static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
		return new Codec<>() {
			@Override
			public Object encode(A value) {
				return encoder.apply(value);
			}

			@Override
			public A decode(Object encoded) {
				return decoder.apply(encoded);
			}
		};
	}
}
