package com.dorsano.zcastle.service.database;

public class MeasurementValues {

    protected Integer channel;
    protected Double low;
    protected Double high;
    protected Double step;

    public Double getHigh() {
        return high;
    }

    public Double getLow() {
        return low;
    }

    public Integer getChannel() {
        return channel;
    }

    public Double getStep() {
        return step;
    }

    public void setHigh(Double high) {
        this.high = high;
    }

    public void setLow(Double low) {
        this.low = low;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    public void setStep(Double step) {
        this.step = step;
    }
}
