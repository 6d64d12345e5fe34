package app.behavior.state

import app.viewmodel.BaseAdViewModel

/** The key under which a screen registers the behaviour that follows its display state. */
abstract class StateBehavior : BaseAdViewModel()
