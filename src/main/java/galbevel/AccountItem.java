package galbevel;

/**
 * Abstract subtype of LinkedServiceItem with no members of its own.
 */
public abstract class AccountItem extends LinkedServiceItem {
}
