/*
 * Lists four fixed registration status choices in a RecyclerView. Each row is bound by
 * RegStatusRowController, and tapping a row posts a RegEvent carrying that row's id to the hosting
 * activity. The ids 1 to 4 match the status codes listed in RegEvent, so their values must stay in
 * step with RegActivity's special case for status 1.
 */
package com.solnotra.jualpulsa;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RegStatusFragment extends Fragment {
    private RecyclerView rv;
    private ArrayList<Menu> alMenu;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fragment object across configuration changes, but the
        // menu list is still rebuilt on every onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.main_fragment,container,false);

        rv = (RecyclerView)result.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Every entry uses the same arrow image with imagePosition 2, which the row controller
        // draws on the right, with left-aligned text at size 20.
        alMenu = new ArrayList<Menu>();
        // 1
        Menu m = new Menu();
        m.id = 1;
        m.strText = "Belum Terdaftar Sebagai Downline Server Pulsa";
        m.strImage = "panah";
        m.imagePosition = 2;
        alMenu.add(m);
        // 2
        m = new Menu();
        m.id = 2;
        m.strText = "Pemilik Server Pulsa";
        m.strImage = "panah";
        m.imagePosition = 2;
        alMenu.add(m);
        // 3
        m = new Menu();
        m.id = 3;
        m.strText = "Karyawan Server Pulsa";
        m.strImage = "panah";
        m.imagePosition = 2;
        alMenu.add(m);
        //4
        m = new Menu();
        m.id = 4;
        m.strText = "Downline / Member Server Pulsa";
        m.strImage = "panah";
        m.imagePosition = 2;
        alMenu.add(m);



        rv.setAdapter(new RegistrationStatusAdapter());


        return result;
    }

    /**
     * An inner class, so it reads alMenu from the enclosing fragment; the item count is that
     * list's size, four here.
     */
    class RegistrationStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return(new RegStatusRowController(getActivity().getLayoutInflater().inflate(R.layout.main_row, parent, false), getActivity()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((RegStatusRowController)holder).bindModel(alMenu.get(position));
        }

        public int getItemCount(){
            return(alMenu.size());
        }
    }

}
