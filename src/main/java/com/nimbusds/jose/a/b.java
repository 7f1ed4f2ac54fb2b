/*
 * Holds a Base64URL string; equals matches only instances of this class with identical text.
 */
package com.nimbusds.jose.a;

import net.jcip.annotations.Immutable;

/**
 * Base64URL encoded value.
 */
@Immutable
public class b extends a_2 {

	public b(String value) {
		super(value);
	}
	
	@Override
	public boolean equals(final Object o) {
		return o != null && o instanceof b && toString().equals(o.toString());
	}
}
