package listing

/** The header above a screen's list (a content behavior). */
interface HeaderBehavior

/** The footer below a screen's list (a content behavior). */
interface FooterBehavior
