package app.sync

/** The cloud board sync that the library casts its BoardSynchronizerRepository to. */
typealias BoardSynchronizerRepositoryImpl = app.tormera.TormeRaManager
