/*
 * Lookup interface over declared members, keyed by MemberName. It returns all names, every match
 * for a name, a single member, the names of single members, and components.
 */
package app.types;

import java.util.Collection;
import java.util.Set;

import naming.MemberName;
import source.ComponentEntry;
import source.SingleMember;

public interface DeclaredMembersScope {
    Set getMemberNames();

    Collection findMembers(MemberName name);

    SingleMember findSingleMember(MemberName name);

    Set getSingleMemberNames();

    Set getComponentNames();

    ComponentEntry findComponent(MemberName name);
}
