package app.capture2

/** The library's board import helper as its injector builds it: a set of [columns] columns. */
class ColumnSet(val columns: Int)
