/*
 * Wraps one non-null boolean, number or string and converts between those forms, with equality
 * that understands numbers. The getAs methods convert when called. Strings become a LazyNumber, or
 * a BigInteger after NumberUtils.checkNumeric, and numbers become strings through their own
 * toString. equals and hashCode both use isIntegral to decide whether numbers are handled as whole
 * longs or BigIntegers, or as decimals and doubles; non-numbers fall back to the wrapped object.
 */
package primitive;

import numeric.LazyNumber;
import numeric.NumberUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;

public final class PrimitiveValue extends Primitive {
    /**
     * Holds exactly one Boolean, Number or String, because the only constructors take those types
     * and reject null.
     */
    public final Serializable value;

    public PrimitiveValue(final Boolean value) {
        Objects.requireNonNull(value);
        this.value = value;
    }

    public PrimitiveValue(final Number value) {
        Objects.requireNonNull(value);
        this.value = value;
    }

    public PrimitiveValue(final String value) {
        Objects.requireNonNull(value);
        this.value = value;
    }

    /**
     * Returns a stored BigInteger as is and widens any other integral type through its long value.
     * Anything else is turned into a string, checked by NumberUtils.checkNumeric and parsed, so a
     * Boolean's string form also goes through that check.
     */
    public BigInteger getAsBigInteger() {
        if (this.value instanceof BigInteger) {
            return (BigInteger) this.value;
        }
        // Example: an Integer 42 becomes BigInteger 42 through longValue, with no string round
        // trip.
        if (isIntegral(this)) {
            return BigInteger.valueOf(getAsNumber().longValue());
        }
        final String s = getAsString();
        NumberUtils.checkNumeric(s);
        return new BigInteger(s);
    }

    /**
     * Strings are wrapped in a LazyNumber instead of being parsed here. A Boolean has no numeric
     * form and throws UnsupportedOperationException.
     */
    public Number getAsNumber() {
        if (this.value instanceof Number) {
            return (Number) this.value;
        }
        if (this.value instanceof String) {
            return new LazyNumber((String) this.value);
        }
        throw new UnsupportedOperationException("Primitive is neither a number nor a string");
    }

    public String getAsString() {
        if (this.value instanceof String) {
            return (String) this.value;
        }
        if (this.value instanceof Number) {
            return getAsNumber().toString();
        }
        if (this.value instanceof Boolean) {
            return ((Boolean) this.value).toString();
        }
        throw new AssertionError((Object) ("Unexpected value type: " + this.value.getClass()));
    }

    @Override
    public boolean equals(final Object obj) {
        boolean b = true;
        if (this != obj) {
            if (obj == null) {
                b = false;
                return b;
            }
            if (getClass() != obj.getClass()) {
                b = false;
                return b;
            }
            final PrimitiveValue primitiveValue = (PrimitiveValue) obj;
            if (this.value == null) {
                if (primitiveValue.value == null) {
                    return b;
                }
                b = false;
                return b;
            }
            // Example: Integer 5 and Long 5 are equal here through longValue, even though
            // Integer.equals(Long) would return false.
            if (isIntegral(this) && isIntegral(primitiveValue)) {
                if (!(this.value instanceof BigInteger) && !(primitiveValue.value instanceof BigInteger)) {
                    if (this.getAsNumber().longValue() == primitiveValue.getAsNumber().longValue()) {
                        return b;
                    }
                    b = false;
                    return b;
                }
                // BigInteger 5 and Long 5 meet here and are equal once the long is widened.
                return this.getAsBigInteger().equals(primitiveValue.getAsBigInteger());
            }
            else {
                // A boolean or string on either side falls back to the wrapped objects' own
                // equals, which also requires the same wrapped type.
                if (!(this.value instanceof Number) || !(primitiveValue.value instanceof Number)) {
                    return this.value.equals(primitiveValue.value);
                }
                if (this.value instanceof BigDecimal && primitiveValue.value instanceof BigDecimal) {
                    BigDecimal bigDecimal;
                    if (this.value instanceof BigDecimal) {
                        bigDecimal = (BigDecimal) this.value;
                    }
                    else {
                        bigDecimal = NumberUtils.toBigDecimal(this.getAsString());
                    }
                    BigDecimal bigDecimal2;
                    if (primitiveValue.value instanceof BigDecimal) {
                        bigDecimal2 = (BigDecimal) primitiveValue.value;
                    }
                    else {
                        bigDecimal2 = NumberUtils.toBigDecimal(primitiveValue.getAsString());
                    }
                    // compareTo ignores scale, so 1.0 and 1.00 are equal here, although
                    // BigDecimal.equals would say they differ.
                    if (bigDecimal.compareTo(bigDecimal2) == 0) {
                        return b;
                    }
                    b = false;
                    return b;
                }
                else {
                    // Mixed kinds such as Double 2.0 and Integer 2 reach this branch because only
                    // one side is integral; both become 2.0, so they are equal.
                    double doubleValue;
                    if (this.value instanceof Number) {
                        doubleValue = this.getAsNumber().doubleValue();
                    }
                    else {
                        doubleValue = Double.parseDouble(this.getAsString());
                    }
                    double doubleValue2;
                    if (primitiveValue.value instanceof Number) {
                        doubleValue2 = primitiveValue.getAsNumber().doubleValue();
                    }
                    else {
                        doubleValue2 = Double.parseDouble(primitiveValue.getAsString());
                    }
                    if (doubleValue == doubleValue2) {
                        return b;
                    }
                    // Two NaN doubles count as equal, unlike the == test above, so a NaN value
                    // still equals itself.
                    if (Double.isNaN(doubleValue) && Double.isNaN(doubleValue2)) {
                        return b;
                    }
                    b = false;
                    return b;
                }
            }
        }
        return b;
    }

    @Override
    public int hashCode() {
        int n;
        if (this.value == null) {
            n = 31;
        }
        else if (isIntegral(this)) {
            final long longValue = this.getAsNumber().longValue();
            n = (int)(longValue ^ longValue >>> 32);
        }
        else if (this.value instanceof Number) {
            final long doubleToLongBits = Double.doubleToLongBits(this.getAsNumber().doubleValue());
            n = (int)(doubleToLongBits ^ doubleToLongBits >>> 32);
        }
        else {
            n = this.value.hashCode();
        }
        return n;
    }

    /**
     * Only BigInteger and the fixed-width whole types count. BigDecimal, Double, Float and any
     * other Number are non-integral even when they hold a whole value such as BigDecimal 3.
     */
    public static boolean isIntegral(final PrimitiveValue primitiveValue) {
        if (!(primitiveValue.value instanceof Number)) {
            return false;
        }
        final Number n = (Number)primitiveValue.value;
        return n instanceof BigInteger || n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }
}
