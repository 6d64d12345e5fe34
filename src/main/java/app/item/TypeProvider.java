package app.item;

import app.item.adapter.ItemAdapter;

/**
 * Basic object that provides a ItemAdapter.Type
 */
public interface TypeProvider {
    /**
     * Each implementation reports exactly one ItemAdapter.Type.
     */
    ItemAdapter.Type getType();
}
