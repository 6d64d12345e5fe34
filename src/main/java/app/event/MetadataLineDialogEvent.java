package app.event;

import app.metadata2.MetadataCreatorModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Asks the main screen for the editor of one custom metadata line, showing line. On OK, onCreated
 * gets the line built from the editor.
 */
public final class MetadataLineDialogEvent extends TextHolder {
    public final MetadataCreatorModel line;
    public final Function1<MetadataCreatorModel, Unit> onCreated;

    public MetadataLineDialogEvent(MetadataCreatorModel line, Function1<MetadataCreatorModel, Unit> onCreated) {
        this.line = line;
        this.onCreated = onCreated;
    }
}
