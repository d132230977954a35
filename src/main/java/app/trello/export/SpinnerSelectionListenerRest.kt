package app.trello.export

// The rest of SpinnerSelectionListener: its kinds 1 (a filter list's selection flag, app.ui3.p1, which no
// file holds) and 2 (a search view's obfuscated text field), which belong to other screens. Not in the
// build (excluded.txt).

/*
            FILTER -> {
                // INVALID_POSITION means no real item, so the flag is left as is.
                if (position != AdapterView.INVALID_POSITION) {
                    (target as p1).q?.let {
                        it.v = false
                    }
                }
            }

            else -> {
                (target as SearchView).D.text
                // Any index other than 0 or 1 always throws after reading the text.
                throw NullPointerException()
            }
*/
