package app.info.view;

/** The base the info items of this package extend: a MetadataSource. */
public abstract class ListCollector extends MetadataSource {
}
