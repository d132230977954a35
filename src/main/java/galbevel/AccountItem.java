package galbevel;

/**
 * Abstract subtype of GalbeVelItem with no members of its own.
 */
public abstract class AccountItem extends GalbeVelItem {
}
