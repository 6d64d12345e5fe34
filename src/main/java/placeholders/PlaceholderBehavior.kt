package placeholders

/** The view shown in place of an empty list (a content behavior). */
interface PlaceholderBehavior
