package es.zaltaren.sdk.internal

/** The parser of the engine's responses of a positioning session (they are read by [ServerDispatcher] itself). */
class EngineResponseParser
