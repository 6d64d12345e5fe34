package app.events

// The seek bar's change events (RxBinding's SeekBar changes), under the names the now playing
// screen's handlers use.

typealias ChangeEvent = com.jakewharton.rxbinding4.widget.SeekBarChangeEvent
typealias ProgressChangeEvent = com.jakewharton.rxbinding4.widget.SeekBarProgressChangeEvent
typealias SeekStartEvent = com.jakewharton.rxbinding4.widget.SeekBarStartChangeEvent
typealias SeekEndEvent = com.jakewharton.rxbinding4.widget.SeekBarStopChangeEvent
