/*
 * Shows one level of the menu tree stored in SQLite as a vertical RecyclerView list. The parent_id
 * argument chooses the level. When it is missing or 0, the list holds active menus (status 1) that
 * are no one's child; otherwise it holds that parent's children through menu_child. Both queries
 * order by row_number. onStart reads the rows into alMenu, and SolnotraAdapter hands each Menu to
 * RowController for binding.
 */
package com.solnotra.jualpulsa;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MainFragment extends Fragment
{
    public static final String ID_PARENT = "id_parent";

    private RecyclerView rv;
    private ArrayList<Menu> alMenu;
    private int intIdParent = 0;
    private SQLiteDatabase db;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes. The list is still rebuilt on
        // every onStart.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(R.layout.main_fragment, container, false);

        rv = (RecyclerView)result.findViewById(R.id.rv);

        return result;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Reset before the arguments are read, so a missing bundle always means the root level.
        intIdParent = 0;
        Bundle args = getArguments();
        if (args != null)
        {
            intIdParent = args.getInt("parent_id");
        }

        String sql;

        db = DBHelper.getInstance(getActivity()).getReadableDatabase();

        if (intIdParent == 0)
        {
            sql = "select * from menu where menu_id not in (select child_id from menu_child) and status=1 order by row_number;";
        }
        else
        {
            sql = "select * from menu where menu_id in (select child_id from menu_child where parent_id="+String.valueOf(intIdParent)+") order by row_number;";
        }

        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        Cursor c = db.rawQuery(sql,null);
        // The cursor is walked by count from its first row. An empty result leaves alMenu empty,
        // and the adapter then reports zero items.
        c.moveToFirst();
        alMenu = new ArrayList<Menu>();
        for (int i=0;i<c.getCount();i++)
        {
            Menu menu = new Menu();
            menu.id = c.getInt(c.getColumnIndex("menu_id"));
            menu.strText = c.getString(c.getColumnIndex("menu_text"));
            menu.strImage = c.getString(c.getColumnIndex("image_res_name"));
            menu.imagePosition = c.getInt(c.getColumnIndex("position_mode"));
            alMenu.add(menu);
            c.moveToNext();
        }
        c.close();
        // The database is closed right after reading, so each start opens a new readable handle
        // through DBHelper.
        db.close();

        rv.setAdapter(new SolnotraAdapter());
    }

    /**
     * Adapter over alMenu. Every row uses the main_row layout wrapped in a RowController, and
     * binding passes the Menu at that position.
     */
    class SolnotraAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder>
    {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return (new RowController(getActivity().getLayoutInflater().inflate(R.layout.main_row,parent,false),getActivity()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            RowController c = (RowController) holder;
            c.bindModel(alMenu.get(position));

        }

        @Override
        public int getItemCount()
        {
            return alMenu.size();
        }
    }
}
