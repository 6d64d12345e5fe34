package presenter

/** The view of a middle-generation presenter: see fb.PresenterOwner. */
typealias PresenterOwner = fb.PresenterOwner
