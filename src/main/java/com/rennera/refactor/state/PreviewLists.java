package com.rennera.refactor.state;

import com.rennera.network.responsemodels.PreviewsItem;

import java.util.ArrayList;
import java.util.List;

public class PreviewLists {

    private List<PreviewsItem> items;
    private List<PreviewsItem> extras;

    public List<PreviewsItem> getExtras() {
        return extras;
    }

    public void setExtras(List<PreviewsItem> extras) {
        this.extras = extras;
    }

    public List<PreviewsItem> getItems() {
        return items;
    }

    public void setItems(List<PreviewsItem> items) {
        this.items = items;
    }

    /**
     * Extras are appended to a copy of the items list, and that copy is returned, so repeated
     * calls do not append them again. Items must be non-null whenever extras is set.
     */
    public List<PreviewsItem> getMergedItems(){
        if(extras!=null){
            List<PreviewsItem> merged = new ArrayList<>(items);
            merged.addAll(extras);
            return merged;
        }
        return items;
    }
}
