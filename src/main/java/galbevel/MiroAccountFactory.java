/*
 * Kotlin one-argument function that builds an Accounts.Miro record from a stored account id and
 * the user and team details in a MiroApi.AccountInfo, ignoring the argument it is given.
 */
package galbevel;

import com.quaranix.postit.feature.miro.api.MiroApi;
import com.quaranix.postit.persistence.accounts.Accounts;

import kotlin.jvm.functions.Function1;

public final class MiroAccountFactory implements Function1 {

    public final int variant;
    public final String accountId;
    public final MiroApi.AccountInfo accountInfo;

    public MiroAccountFactory(String accountId, MiroApi.AccountInfo accountInfo, int variant) {
        this.variant = variant;
        this.accountId = accountId;
        this.accountInfo = accountInfo;
    }

    @Override
    public final Object invoke(Object current) {
        // Both variants build the same record: user id, email and name, then team id and name. A
        // new object is made on each call, and a null user or team from accountInfo would throw
        // here.
        switch (variant) {
            case 0:
                return new Accounts.Miro(accountId, new Accounts.Miro.User(accountInfo.getUser().getId(), accountInfo.getUser().getEmail(), accountInfo.getUser().getName()),
                        new Accounts.Miro.Team(accountInfo.getTeam().getId(), accountInfo.getTeam().getName()));
            default:
                return new Accounts.Miro(accountId, new Accounts.Miro.User(accountInfo.getUser().getId(), accountInfo.getUser().getEmail(), accountInfo.getUser().getName()),
                        new Accounts.Miro.Team(accountInfo.getTeam().getId(), accountInfo.getTeam().getName()));
        }
    }
}
