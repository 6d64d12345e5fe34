package app.info.view;

import app.media.LyricLine;
import app.media.Metadata;
import provider.IdProvider;

/**
 * Wraps a LyricLine (kind 0) or Metadata (kind 1). kind comes from the caller and must match
 * source, or the cast fails.
 */
public final class TagInfoItem extends ListCollector {
    // 0: source is a LyricLine, 1: source is Metadata
    public final int kind;
    public final IdProvider source;

    public TagInfoItem(IdProvider source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public String getYear() {
        switch (this.kind) {
            case 1:
                Metadata tag = (Metadata) this.source;
                // The tag's value is returned through the year getter.
                return tag.getValue();
            default:
                return super.getYear();
        }
    }

    @Override
    public String getDescription() {
        switch (this.kind) {
            case 0:
                return ((LyricLine) this.source).getText();
            default:
                return super.getDescription();
        }
    }
}
