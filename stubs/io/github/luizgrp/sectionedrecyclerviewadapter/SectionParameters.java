/*
 * Stand-in for SectionParameters of the SectionedRecyclerViewAdapter library
 * (io.github.luizgrp.sectionedrecyclerviewadapter), which no registry here serves.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

/**
 * Layout resources of a {@link Section}: one for its header, one for each of its items.
 */
public final class SectionParameters {
    final Integer itemResourceId;
    final Integer headerResourceId;

    private SectionParameters(Builder builder) {
        this.itemResourceId = builder.itemResourceId;
        this.headerResourceId = builder.headerResourceId;
    }

    /**
     * @return a builder with no layouts set
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder of {@link SectionParameters}.
     */
    public static final class Builder {
        private Integer itemResourceId;
        private Integer headerResourceId;

        private Builder() {
        }

        /**
         * @param itemResourceId layout inflated for each item of the section
         * @return this builder
         */
        public Builder itemResourceId(int itemResourceId) {
            this.itemResourceId = itemResourceId;
            return this;
        }

        /**
         * @param headerResourceId layout inflated for the section's header
         * @return this builder
         */
        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        /**
         * @return the parameters set on this builder
         */
        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
