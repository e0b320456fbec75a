/*
 * Handles the overlay's three buttons, with the action chosen by mode. Mode 0 empties the overlay
 * input. Mode 1 commits pending changes, then accepts the typed text only if it matches an item of
 * the current adapter, ignoring case. It then redraws every bound row and validates the answer.
 * Any other mode commits pending changes and validates without touching the rows.
 */
package com.teltaria.engine.surveyscreen;

import android.view.View;

import com.teltaria.engine.net.service.model.json.LinkedDropDownItem;

import java.util.Iterator;

public final class ResetConfirmClickListener
        implements
            android.view.View.OnClickListener {

    public final LinkedDropDownScreen screen;
    public final int mode;

    public ResetConfirmClickListener(final LinkedDropDownScreen screen, final int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public final void onClick(final View view) {
        switch(mode)
        {
            case 0:   {
            LinkedDropDownScreen th = this.screen;
            th.overlayInput.setText("");
            break;
        }

            case 1: {
                LinkedDropDownScreen th = this.screen;
                LinkedDropDownScreen.commitChanges(th);
                DropDownAdapter adapter = th.overlayAdapter;
                // Leaving findSelection skips the selection update but still redraws the rows;
                // leaving refreshRows ends the redraw and goes on to validation.
                refreshRows:
                {
                    findSelection:
                    {
                        if(adapter == null) {
                            break findSelection;
                        }
                        // Only accept the typed text if it matches an entry of the list
                        String title = th.overlayInput.getText().toString();
                        Iterator<LinkedDropDownItem> iterator = adapter.items.iterator();
                        // This first pass only checks whether any item matches, so typed text with
                        // no match leaves every selection as it was.
                        do {
                            if(!iterator.hasNext())
                                break findSelection;
                        } while(!title.equalsIgnoreCase(iterator.next().value));

                        // The same case-insensitive search is repeated to get the matching item
                        // itself; if several items match, the first in list order is used.
                        title = th.overlayInput.getText().toString();
                        adapter = th.overlayAdapter;
                        Iterator<LinkedDropDownItem> itemIterator = adapter.items.iterator();
                        LinkedDropDownItem item = null;
                        do {
                            if(!itemIterator.hasNext())
                                break;
                            LinkedDropDownItem candidate = itemIterator.next();
                            if(!title.equalsIgnoreCase(candidate.value))
                                continue;
                            item = candidate;
                            break;
                        } while(true);

                        if(item == null)
                            break findSelection;
                        // A changed selection invalidates this row and all rows after it
                        if(th.rows.get(th.activeIndex).selected != item)
                        {
                            int i=th.activeIndex;
                            do {
                                if(i >= th.rows.size())
                                    break;
                                th.rows.get(i).selected = null;
                                i++;
                            } while(true);
                        }
                        th.rows.get(th.activeIndex).selected = item;
                    }
                    // Redraw rule: rows keep their value and stay active while the chain of
                    // selections is unbroken. The first row without a selection is emptied and
                    // left active, and every row after it is emptied and dimmed. For example, with
                    // rows 0 and 1 selected and four questions, row 2 is empty and active and row
                    // 3 is empty and inactive.
                    int i = 0;
                    boolean isNowInitialized = false;
                    do {
                        if(i >= th.rows.size())
                            break refreshRows;
                        AnswerRow row = th.rows.get(i);
                        if(row.question == null)
                            break refreshRows;
                        if(!isNowInitialized && row.selected != null)
                        {
                            row.setInputText(row.selected.value);
                            row.setActive(true);
                        }
                        else
                        {
                            row.setInputText("");
                            if(i > 0 && isNowInitialized)
                                row.setActive(false);
                            else
                                row.setActive(true);
                            isNowInitialized = true;
                        }
                        i++;
                    } while(true);
                }
                // Validation runs after the rows are redrawn, whether or not the typed text
                // matched an item.
                th.validateAnswer();
                break;
            }
            // Cancel changes no selection; it only commits pending changes and validates again.
            default: {
        LinkedDropDownScreen th = this.screen;
        LinkedDropDownScreen.commitChanges(th);
        th.validateAnswer();
            }
        }
    }
}
