package app.di;

import app.board.layout.GroupBoard;
import com.quaranix.postit.feature.board.BoardFragment;
import com.quaranix.postit.feature.board.BoardView;
import factory.BoardViewFactory;
import kotlinx.coroutines.CoroutineScope;

public final class ProviderHolderOne implements BoardViewFactory {
    /**
     * The fragment component's provider, through which create reaches the components.
     */
    public final SwitchingProvider factory;

    public ProviderHolderOne(SwitchingProvider factory) {
        this.factory = factory;
    }

    /** The board view on the fragment's activity, with the app's settings and images and the note/group view factories. */
    @Override
    public BoardView create(GroupBoard board, CoroutineScope scope, BoardFragment fragment, boolean editable) {
        AppComponent sc = factory.singletonComponent;
        return new BoardView(factory.activityModule.activity, board, scope, fragment, editable,
                sc.settingsRepositoryProvider.get(), sc.imageRepositoryProvider.get(),
                new ProviderHolderTwo(factory), new ProviderHolderThree(factory));
    }
}
