/*
 * Shows the page descriptions for the dimension ID passed under "DimensionID" in the fragment's
 * arguments, using AdapterDescription in a vertical list.
 */
package decom.catalog.description;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import decom.catalog.R;
import decom.catalog.model.PageDescription;
import decom.catalog.transaction.TransactionPageDescription;

import java.util.ArrayList;

public class FragmentPageDescription extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        TransactionPageDescription tableItemPage = new TransactionPageDescription(getActivity());
        ArrayList<PageDescription> list = tableItemPage.selectDescriptionBy(args.getString("DimensionID"));

        // The inflated layout root is itself the RecyclerView, so it is returned as the fragment's
        // view.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.recycleview, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        AdapterDescription adapter = new AdapterDescription(getActivity(), list);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }
}
