/*
 * Ad view-model that pushes a placement description into a GridScreen on each onShow.
 * loadPlacement wraps the stored slot and integer map in a SpanLayout (third argument 1) and hands
 * both, with a true flag, to setSelectionState as one AdRecyclerInfo. Nothing is cached, so each
 * show builds fresh objects. The stop callback is overridden to do nothing.
 */
package app.ads.view;

import app.viewmodel.BaseAdViewModel;

import app.grid.GridScreen;

import app.helpers.LogTagged;

import androidx.lifecycle.LifecycleOwner;

import java.util.Map;

import app.grid2.AdRecyclerInfo;
import app.grid2.SpanLayout;

public final class AdPlacementView extends BaseAdViewModel implements LogTagged {
    public final GridScreen presenter;
    public final int slot;
    public final Map<Integer, Integer> targetingMap;

    public AdPlacementView(GridScreen gridScreen, int slot, Map<Integer, Integer> map) {
        this.presenter = gridScreen;
        this.slot = slot;
        this.targetingMap = map;
    }

    public final void loadPlacement() {
        int slot = this.slot;
        Map<Integer, Integer> map = this.targetingMap;
        SpanLayout spanLayout = new SpanLayout(slot, map, 1);
        this.presenter.setSelectionState(new AdRecyclerInfo(true, slot, map, spanLayout));
    }

    @Override
    public void onShow() {
        loadPlacement();
    }

    @Override
    public void onStopOwner(LifecycleOwner owner) {
    }

    @Override // app.helpers.LogTagged
    public String getLogTag() {
        return LogTagged.DefaultImpls.getLogTag(this);
    }
}
