package app.info.view;

// Uses one string as both file name and track name.
public final class StringFields extends ListCollector {

    /**
     * Stays null until assigned, and both getters return null until then. All other getters use
     * the ListCollector versions.
     */
    public String value;

    @Override // app.info.view.ListCollector
    public String getFileName() {
        return this.value;
    }

    @Override // app.info.view.ListCollector
    public String getTrackName() {
        return this.value;
    }
}
