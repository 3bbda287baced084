package es.zaltaren.sdk.internal

/** Where the records of the positioning sessions are kept. */
interface DataStorage
