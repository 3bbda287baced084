package es.zaltaren.sdk.internal

/**
 * What the positioning of a building starts from: the building ([label]), its positioning model ([origin], none in
 * power proximity) and how it loads ([mode]).
 */
class ConfigParcel(val origin: CalibrationInfo?, val label: String, val mode: LoadPriority)
