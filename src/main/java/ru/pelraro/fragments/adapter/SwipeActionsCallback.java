package ru.pelraro.fragments.adapter;

/**
 * A row that can be swiped to its quick actions is told how tall its text block is, so the actions fit it.
 */
public interface SwipeActionsCallback {
    /**
     * How many snippet lines the row's text block shows.
     */
    void setSnippetLines(int snippetLines);

    void setMarginFactor(int marginFactor);
}
