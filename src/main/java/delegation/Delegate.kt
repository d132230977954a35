package delegation

/** Something that may stand in for another object. */
interface Delegate
