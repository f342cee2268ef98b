/*
 * Describes a numeric reading range with low and high bounds, a precision and a value offset, all
 * starting at zero.
 */
package app.core.model;

public class Readings {
    protected Double low = 0.0;

    protected Double high = 0.0;

    protected Integer precision = 0;

    protected Double valueOffset = 0.0;

    public Double getHigh() {
        return high;
    }

    public Double getLow() {
        return low;
    }

    /**
     * Unboxes precision; because setPrecision takes an int, the setter can never make it null.
     */
    public int getPrecision() {
        return precision;
    }

    public Double getValueOffset() {
        return valueOffset;
    }

    /**
     * The Double setters accept null, and the matching getters then return null.
     */
    public void setHigh(Double high) {
        this.high = high;
    }

    public void setLow(Double low) {
        this.low = low;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setValueOffset(Double valueOffset) {
        this.valueOffset = valueOffset;
    }
}
