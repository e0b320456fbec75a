/*
 * An admin screen that lists event rows from the survey database in a RecyclerView: show and
 * refresh both reload the rows into the adapter, and pause or back hands navigation to the host.
 * host, recyclerView and adapter are never assigned in this class, so they must be set before the
 * screen is shown, refreshed or paused.
 */
package app.admin;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.survey.alarm.WorkRequestBuilder;
import app.survey.db.EventTable;
import app.survey.db.SurveyDatabase;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import com.teltaria.engine.R;
import com.teltaria.engine.activity.AdminActivity;
import settings.Holder;

import java.util.ArrayList;

public final class ItemListScreen extends BaseScreen {

    public AdminScreenSwitcher host;
    public RecyclerView recyclerView;
    public BaselineListAdapter adapter;
    public boolean dirty;
    /** Set while a tapped baseline starts its survey, so further taps are ignored. */
    public boolean launching;

    public ItemListScreen(AdminActivity activity) {
        super(activity);
    }

    @Override
    public final void pause() {
        host.showScreen(1, 2);
    }

    /**
     * Detaches the adapter and layout manager and empties the adapter before dropping both
     * references, so any later show, refresh or loadItems call would throw on the null fields.
     */
    @Override
    public final void destroy() {
        this.recyclerView.setAdapter(null);
        this.recyclerView.setLayoutManager(null);
        this.recyclerView = null;
        this.adapter.items = null;
        this.adapter.notifyDataSetChanged();
        this.adapter = null;
    }

    /**
     * Always consumes back, so the activity never applies its own handling while this screen is
     * showing.
     */
    @Override
    public final boolean onBackPressed() {
        host.showScreen(1, 2);
        return true;
    }

    @Override
    public final void stop() {
        hideBackButton();
    }

    @Override
    public final void show() {
        showBackButton();
        loadItems();
    }

    @Override
    public String getHeaderString() {
        return AppHelper.getString(getContext(), R.string.admin_itemlist_header);
    }

    @Override
    public final void refresh() {
        loadItems();
    }

    public final void loadItems() {
        ArrayList items;

        try {
            Context c = getContext();
            String table = "VKJNAAVFFF";
            WorkRequestBuilder[] columns = EventTable.allColumns;
            WorkRequestBuilder[] where = {EventTable.sixthColumn};
            // Reads every event column from the table, filtered by a where clause built from the
            // sixth column and bound to "0", turns the rows into a list and then closes the
            // holder.
            String whereClause = SurveyDatabase.buildWhereClause(where);
            String[] args = {"0"};
            Holder holder = SurveyDatabase.queryTable(c, table, columns, whereClause, args, 0L, "OYFVCIVMVS", false);
            items = SurveyDatabase.readLogs(holder);
            holder.close();
        } catch (SurveyException s) {
            this.adapter.items = null;
            this.adapter.notifyDataSetChanged();
            return;
        }

        this.adapter.items = items;
        this.adapter.notifyDataSetChanged();
    }
}
