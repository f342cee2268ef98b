package app.device.control;

import java.util.Objects;

public class ValuedState extends Request {
    protected String label;

    public ValuedState(String id, String lbl) {
        super(id);
        label = lbl;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ValuedState.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ValuedState that = (ValuedState) o;
        return Objects.equals(label, that.label);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }
}
