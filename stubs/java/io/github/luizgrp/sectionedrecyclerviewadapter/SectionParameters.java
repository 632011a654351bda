// Stand-in for the unserved library io.github.luizgrp:sectionedrecyclerviewadapter: the layout ids
// of a section's header, item and loading rows, set through builder() as the app's sections do.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public class SectionParameters {

    final Integer headerResourceId;
    final Integer itemResourceId;
    final Integer loadingResourceId;

    private SectionParameters(Builder builder) {
        headerResourceId = builder.headerResourceId;
        itemResourceId = builder.itemResourceId;
        loadingResourceId = builder.loadingResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private Integer headerResourceId;
        private Integer itemResourceId;
        private Integer loadingResourceId;

        public Builder headerResourceId(int id) {
            headerResourceId = id;
            return this;
        }

        public Builder itemResourceId(int id) {
            itemResourceId = id;
            return this;
        }

        public Builder loadingResourceId(int id) {
            loadingResourceId = id;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
