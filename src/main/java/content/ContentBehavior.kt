package content

/** The key of a screen's content behaviors: list, header, footer and placeholder. */
interface ContentBehavior
