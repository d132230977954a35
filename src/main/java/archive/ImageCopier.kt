package archive

/**
 * An image that an [ImageRenderer] has copied into the archive, with the entry it wrote.
 */
class ImageCopier(val entry: ArchiveEntryData)
