package app.item;

import app.itemtypes.ItemTypes;

/**
 * Basic object that provides a ItemAdapter.Type
 */
public interface TypeProvider {
    /**
     * Each implementation reports exactly one ItemAdapter.Type.
     */
    ItemTypes.Type getType();
}
